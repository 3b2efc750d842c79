/*
 * A clickable strip that stands for one open map among several: a left edit button, the map name
 * and a small close button. Clicking the name or the open button calls doClick, which hands this
 * button to the DMManyMapView and records its map as current in the open-map memory. The close
 * action first runs doClick so the map is current, then asks the view to close it. setSelected
 * drives the colours and picks which left button is shown, so the strip's look follows the
 * selection flag.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MapAccessButton extends JPanel {
    // ------------------------------------------------------------------------
    // DATA MEMBERS
    // ------------------------------------------------------------------------
    private final DMMapModel _map;

    private final DMManyMapView _manyMaps;

    private final JLabel _labelName;

    private final GenericMapViewState _state;

    /**
     * Only setSelected writes this flag, and updateLeftButton reads it to choose between the
     * active and the open button.
     */
    private boolean _isSelected;

    /**
     * Holds exactly one child at a time, which updateLeftButton swaps whenever the selection
     * changes.
     */
    private final JComponent _areaLeftButton;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------

    public MapAccessButton(final DMMapModel map, final DMManyMapView manyMaps) {
        LoggingManager.debug(MapAccessButton.class, "Button created for map: " + map);

        this._map = map;
        this._manyMaps = manyMaps;
        this._state = map.getViewState();

        Dimension sizeMap = map.getSize();
        // A negative focus x counts as "no focus yet", so the view is centred on the map; a
        // 200x100 map gets focus (100, 50).
        if (_state.getFocus().x < 0)
            _state.setFocus(new Point(sizeMap.width / 2, sizeMap.height / 2));

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        {
            String mapName = map.getName();
            this._labelName = D20LF.L.labelCommon(mapName, SwingConstants.LEFT, 14);
            this._labelName.setToolTipText(mapName);
            this._labelName.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
            PanelFactory.fixWidth(this._labelName, 30);
        }

        this._areaLeftButton = LAF.Area.clear();
        // The flag is still false here, so the first build shows the open button;
        // setSelected(false) below builds it again.
        updateLeftButton();

        this.add(_areaLeftButton, BorderLayout.WEST);

        this.add(LAF.Button.miniX(action_CloseMap()), BorderLayout.EAST);
        this.add(_labelName, BorderLayout.CENTER);
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));

        // Applies the unselected colours, which the constructor would not otherwise set.
        setSelected(false);

        // Listeners
        {
            // Only the name label listens for presses; the hand cursor is set on the whole panel,
            // but the panel has no listener here.
            this._labelName.addMouseListener(new EliteMouseAdapter() {
                @Override
                protected void leftPressed(MouseEvent me) {
                    MapAccessButton.this.doClick();
                }
            });
        }

        PanelFactory.fixWidth(this, 130);
    }

    /**
     * Selected shows editActive wired to the close action, unselected shows editOpen wired to the
     * switch action. validate and repaint are needed because the child changes after the panel is
     * laid out.
     */
    private void updateLeftButton() {
        this._areaLeftButton.removeAll();
        this._areaLeftButton.add(this._isSelected ? LAF.Button.editActive(action_CloseMap()) : LAF.Button.editOpen(action_DemandMap()));
        this._areaLeftButton.validate();
        this._areaLeftButton.repaint();
    }

    private AbstractAction action_DemandMap() {
        AbstractAction action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Does nothing while already selected, so pressing the open button on the current
                // map does not reselect it.
                if (!MapAccessButton.this._isSelected)
                    doClick();
            }
        };
        action.putValue(AbstractAction.SHORT_DESCRIPTION, "Switch to this Map");
        return action;
    }

    // ------------------------------------------------------------------------
    // ACCESSORS
    // ------------------------------------------------------------------------
    public DMMapModel accessMap() {
        return _map;
    }

    /**
     * Only the label text changes; the tooltip keeps the name set in the constructor.
     */
    public void pokeName(String name) {
        this._labelName.setText(name);
    }

    public GenericMapViewState accessState() {
        return this._state;
    }

    // ------------------------------------------------------------------------
    // LOGIC
    // ------------------------------------------------------------------------

    private Action action_CloseMap() {
        AbstractAction action = new AbstractAction() {
            // ------------------------------------------------------------------------
            // INTERFACE ActionListener
            // ------------------------------------------------------------------------

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Selecting first makes this map the current one before closeMap runs; any failure
                // from closeMap is logged and not passed on.
                MapAccessButton.this.doClick();

                LoggingManager.info(MapAccessButton.class, "Triggering to close map: " + MapAccessButton.this._map);

                try {
                    _manyMaps.closeMap(MapAccessButton.this);
                } catch (Exception e) {
                    LoggingManager.severe(MapAccessButton.class, "Unexpected failure", e);
                }
            }
        };

        action.putValue(AbstractAction.SHORT_DESCRIPTION, "Close this map and...");

        return action;
    }

    public void doClick() {
        try {
            // The view is updated before the memory is told; recognizeMapCurrent throws
            // IllegalArgumentException for a map it does not hold, and that is caught and logged
            // here.
            this._manyMaps.updateToButtonsMap(this);
            this._manyMaps.accessOpenMapMemory().recognizeMapCurrent(this._map);
        } catch (Exception e) {
            LoggingManager.severe(MapAccessButton.class, "Unexpected exception in doClick()", e);
        }
    }

    /**
     * Updates the selection state and the button's colors and left button.
     */
    public void setSelected(boolean selected) {
        this._isSelected = selected;
        this.setOpaque(selected);
        // Opaque only when selected, so the unselected background colour only shows if the panel
        // paints its background.
        this.setBackground(selected ? Color.DARK_GRAY : D20LF.C.buttonBG());
        this._labelName.setForeground(selected ? Color.WHITE : Color.LIGHT_GRAY);

        updateLeftButton();
    }

    public boolean isSelected() {
        return _isSelected;
    }
}
