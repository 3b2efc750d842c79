/*
 * Implements a light-editing mode for the fog-of-war map instrument. On the map it fills the lit
 * area of each visible light and draws a control handle for every light. The left mouse button
 * drags lights and the right button opens a popup for a single light. It also builds a JavaFX
 * console inside a Swing JFXPanel that lists the map's lights in a filterable table with add,
 * preset, duplicate, delete, focus and edit actions. Map changes run on the Swing side and table
 * updates run on the JavaFX thread, and most edits end in refresh, which reloads the table,
 * recomputes shadows, repaints and sends the game and map. enter expects buildConsole to have
 * created the console already.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.ralvavia.jfx.node.table.D20FilteredTableWrap;
import com.mesamundi.jfx.JFXCommon;
import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.MathUtilities;
import com.calsatro.d20.common.geometry.ShadowCaster;
import com.calsatro.d20.common.mac.MacHandler;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MobFilter;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.FogOfWarUtil;
import com.calsatro.lf.HTMLBuilder;
import com.calsatro.lf.SwingSafe;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public final class LightMode extends ModeBase {
    private static final Logger lg = Logger.getLogger(LightMode.class);
    private final boolean _renderCSOs = false;
    private final boolean _renderLightOverlaps = false;
    ;
    /**
     * Translucent white (alpha 70 of 255) that draw uses to fill each visible light's lit area, so
     * the map stays visible underneath.
     */
    private final Color _tranWhite = new Color(255, 255, 255, 70);
    @SuppressWarnings("unused")
    private final Color _tranOrange = new Color(255, 128, 0, 40);
    @SuppressWarnings("unused")
    private final Color _tranRed = new Color(255, 0, 0, 40);
    /**
     * Caches a control shape for each light, keyed by object identity, so a duplicated light gets
     * its own entry even if it compares equal to its source; exit clears it.
     */
    private final Map<Light, Shape> _controlShape;
    /**
     * Holds the light found under the cursor on the last left press; mouseDrag moves it and
     * leftRelease clears it. It is null when the press missed every light.
     */
    private Light _activeLight;
    private Console _console;
    private JFXPanel _jfx;

    /**
     * Starts with no active light and an empty shape cache; the console and its JFXPanel stay null
     * until buildConsole runs.
     */
    LightMode(final MapInstrument_FogOfWar instrument) {
        super(instrument);
        this._activeLight = null;
        this._controlShape = new IdentityHashMap<Light, Shape>();
    }

    /**
     * Carries the result out of the lambda that applyFilterGlobally runs on the JavaFX thread,
     * because a lambda cannot assign a local of the enclosing method; it is shared by all callers.
     */
    private static Optional<GenericMapObject> out = Optional.empty();

    /**
     * Runs the search on the JavaFX thread and waits for it, then returns the value it left in
     * out. An open map counts only when exactly one of its mobs passes the filter, and a later
     * such map overrides an earlier one. After that, any creature in limbo that passes the filter
     * overrides them all. So the last match wins, and the result is empty when nothing matched or
     * every map had zero or several matches.
     */
    public static Optional<GenericMapObject> applyFilterGlobally(MobFilter filter,
                                                                 DM dm) {
        JFXThread.runSafeWait(() -> {
            Optional<GenericMapObject> retv = Optional.empty();
            // first application: open maps
            for (DMMapModel map : dm.accessMaps().accessOpenMaps()) {
                Collection<GenericMapObject> mobs = map.peekMobs(filter);
                if (mobs.size() == 1) {
                    retv = Optional.of(mobs.iterator().next());
                }
            }

            // second application: creatures in limbo
            for (AbstractCreatureInPlay creature : dm.accessGameNative()
                    .getAllCreatures()) {
                if (creature.inLimbo()) {
                    if (filter.apply(creature))
                        retv = Optional.of(creature);
                }
            }

            out = retv;
        });
        return out;
    }

    /**
     * Builds a popup for one light whose labels show the state at build time: "Disable" for a
     * visible light, "Enable" otherwise, and "Owner" when the light is enabled, "Public"
     * otherwise. Each action changes the light or the map and then calls refresh, so the table,
     * shadows and players stay in step.
     */
    public JPopupMenu buildPopupMenu(final Light light) {
        JPopupMenu menu = D20LF.Mn.popup();

        class VisibleAction extends AbstractAction {
            VisibleAction() {
                super(light.isVisible() ? "Disable" : "Enable");
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(final ActionEvent e) {
                light.setVisible(!light.isVisible());
                refresh();
            }
        }
        menu.add(D20LF.Mn.menuItem(new VisibleAction()));

        class AccessibilityAction extends AbstractAction {
            AccessibilityAction() {
                super(light.isEnabled() ? "Owner" : "Public");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                light.setEnabled(!light.isEnabled());
                refresh();
            }
        }
        menu.add(D20LF.Mn.menuItem(new AccessibilityAction()));

        menu.addSeparator();

        class DuplicateAction extends AbstractAction {
            DuplicateAction() {
                super("Duplicate");
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The map model makes the copy; the new light shows in the table only after
                // refresh reloads it from the map's light list.
                accessMapView().accessMap().duplicateLight(light);
                refresh();
            }
        }
        menu.add(D20LF.Mn.menuItem(new DuplicateAction()));

        class DeleteAction extends AbstractAction {
            DeleteAction() {
                super("Delete");
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(final ActionEvent e) {
                accessMapView().accessMap().deleteLight(light);
                refresh();
            }
        }
        menu.add(D20LF.Mn.menuItem(new DeleteAction()));

        return menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(final Graphics2D g2) {
        final DMMapView mapView = accessMapView();

        // Reads the live light list from the map, so the drawn lights are the ones the table was
        // last refreshed from, plus any later changes to the map.
        final LinkedList<Light> lights = mapView
                .accessMap().getLights();
        final ShadowCaster shadows = mapView.peekShadows();

        // DEBUG
        if (FogOfWarUtil.DEBUG_SHADOWS) {
            g2.setColor(Color.RED);
            g2.draw(shadows._wallOutline);
            g2.setColor(Color.GREEN);
            g2.draw(shadows._litOutline);
            g2.setColor(Color.BLUE);
            g2.draw(shadows._shadowOutline);
        }

        // Called for its effect on the shadow caster before the visible areas are read; its return
        // value is discarded.
        shadows.accessLightOverlaps();

        // Only visible lights get a lit-area fill, but every light gets its control handle, so a
        // disabled light can still be found, dragged and right-clicked.
        for (Light light : lights) {
            if (light.isVisible()) {
                g2.setColor(_tranWhite);
                g2.fill(shadows.peekVisibleArea(light));

                // DEBUG - Shadow bounds
                if (FogOfWarUtil.DEBUG_SHADOWS) {
                    Rectangle2D.Double lightBounds = light
                            .peekBoundsTransformed();
                    shadows.mapBoundsFromWorldToView(lightBounds);
                    g2.setColor(Color.CYAN);
                    g2.draw(lightBounds);
                }
            }

            // The handle shape comes from peekShape, and findLight in leftPress and rightRelease
            // locates lights on the same map view.
            Light.drawControl(g2, mapView, light, peekShape(light));
        }

        // The base mode draws after the lights, so its overlay sits on top of the lit areas.
        super.draw(g2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void leftPress(final MouseEvent me) {
        // The base class runs first so that its press state, which mouseDrag uses as _delta,
        // starts at this press.
        super.leftPress(me);
        // Picks the light under the cursor, or null when there is none; the repaint shows the
        // change either way.
        _activeLight = findLight(me.getX(), me.getY(), accessMapView());
        if (_activeLight != null) {
            lg.debug("on light: " + _activeLight);
        }
        repaintInstrument();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void leftRelease(final MouseEvent me) {
        super.leftRelease(me);
        // A full refresh, with shadow recompute and sending to the players, happens only when a
        // light was actually pressed and may have moved.
        if (null != _activeLight)
            refresh();
        _activeLight = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseDrag(MouseEvent me) {
        super.mouseDrag(me);
        if (_activeLight != null) {
            // _delta is the movement the base class worked out from the previous drag event, so a
            // light pressed at x 100 and dragged to 130 in three events of 10 each moves 30 in
            // total.
            _activeLight.translateBy(_delta.x, _delta.y);
        }
        // Shadows are recomputed on every drag event, with or without an active light, so the lit
        // areas follow the light while it moves.
        accessMapView().computeShadows();
        repaintMapView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Light";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finishShowDropbarMessage(HTMLBuilder html) {
        html.append("");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean action(final KeyStroke key) {
        // Base-mode keys take priority; the mode toggle is checked only when the base class did
        // not use the key.
        if (super.action(key))
            return true;

        if (key.equals(HotKeys.ksTOGGLE_MODE)) {
            // The toggle hotkey switches the instrument back to its easy mode.
            setMode(_instrument.getEasyMode());
            return true;
        }

        return false;
    }

    // UI

    private class Console extends BorderPane {
        private final LightTable _table;
        private final BorderPane _root;
        private ComboBox comboPreset;
        /**
         * Preset list in combo order: "New" first, then light sizes. Its 15 entries line up by
         * index with the actions array in buildBottom, so entry i here pairs with actions[i]
         * there.
         */
        private final ObservableList<String> keys =
                FXCollections.observableArrayList("New",
                        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "24", "48");

        private Console() {
            this._table = new LightTable();

            _root = new BorderPane(_table.peekNode());

            setCenter(_root);
        }

        /**
         * Puts the table back after an editor closes; the editor callbacks call it whether or not
         * a light came back.
         */
        void revert() {
            setCenter(this._root);
        }

        /**
         * Returns the table's live selection list, or empty when nothing is selected; delete and
         * duplicate copy it before using it.
         */
        private Optional<List<Light>> peekSelected() {
            ObservableList<Light> selected = this._table.peekTable().getSelectionModel().getSelectedItems();
            if (selected.size() > 0) {
                return Optional.of(selected);
            } else {
                return Optional.empty();
            }
        }

        public void refreshTablePresets() {
            _table.refreshPresets();
        }

        /**
         * Filterable table of the map's lights with the preset and button row below it; refresh
         * fills its unfiltered items.
         */
        private class LightTable extends D20FilteredTableWrap<Light> {

            private Button _buttonDelete;
            private Button _buttonDuplicate;

            /**
             * {@inheritDoc}
             */
            @Override
            protected void configureTable(final TableView<Light> table) {

                final TableColumn<Light, Light> colViz = JFXLAF.Tbl.iconButtonColumn();
                // Each non-empty cell builds a fresh toggle button that reflects isVisible;
                // pressing it flips visibility and refreshes, which reloads the table and rebuilds
                // the cells.
                colViz.setCellFactory((col) -> new TableCell<Light, Light>() {
                    @Override
                    protected void updateItem(final Light light, final boolean empty) {
                        super.updateItem(light, empty);
                        if (!empty) {
                            final ToggleButton button = JFXLAF.TgglBttn.Sty.visible();
                            button.setTooltip(new Tooltip("Press to toggle the visibility of this Light"));
                            button.setSelected(light.isVisible());
                            button.setOnAction((event) -> {
                                light.setVisible(!light.isVisible());
                                refresh();
                            });
                            setGraphic(button);
                        } else {
                            setGraphic(null);
                        }
                    }
                });

                final TableColumn<Light, String> colName = new TableColumn<Light, String>("Name");
                colName.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getName()));

                final TableColumn<Light, Light> colOwner = new TableColumn<Light, Light>("Owner");
                colOwner.setCellValueFactory(param -> new ReadOnlyObjectWrapper<Light>(param.getValue()));
                // On Mac the column holds a single space. Elsewhere each render searches all open
                // maps and limbo creatures through applyFilterGlobally, waiting on the JavaFX
                // thread, and shows the name of the last matching mob, or nothing.
                colOwner.setCellFactory((col) -> new TableCell<Light, Light>() {
                    @Override
                    protected void updateItem(final Light light, final boolean empty) {
                        super.updateItem(light, empty);
                        if (!empty) {
                            if (MacHandler.isMac()) {
                                setText(" ");
                            } else {
                                final Optional optOwner = applyFilterGlobally(MobFilter.ownedLight(light), _instrument._dm);
                                setText(optOwner.isPresent() ? ((GenericMapObject) optOwner.get()).getName() : "");
                            }
                        } else {
                            setText("");
                        }
                    }
                });

                final TableColumn<Light, Light> colTether = new TableColumn<Light, Light>("Tether");
                colTether.setCellValueFactory(param -> new ReadOnlyObjectWrapper<Light>(param.getValue()));
                // Same lookup as the owner column but with the tethered-light filter, so it shows
                // the mob this light is tethered to, if any.
                colTether.setCellFactory((col) -> new TableCell<Light, Light>() {
                    @Override
                    protected void updateItem(final Light light, final boolean empty) {
                        super.updateItem(light, empty);
                        if (!empty) {
                            if (MacHandler.isMac()) {
                                setText(" ");
                            } else {
                                final Optional optTether = applyFilterGlobally(MobFilter.tetheredLight(light), _instrument._dm);
                                setText(optTether.isPresent() ? ((GenericMapObject) optTether.get()).getName() : "");
                            }
                        } else {
                            setText("");
                        }
                    }
                });

                final TableColumn<Light, Light> colSpacer = new TableColumn<Light, Light>("");
                colSpacer.setCellValueFactory(param -> new ReadOnlyObjectWrapper<Light>(param.getValue()));
                colSpacer.setCellFactory((col) -> new TableCell<Light, Light>() {
                    @Override
                    protected void updateItem(final Light light, final boolean empty) {
                        super.updateItem(light, empty);
                        if (!empty) {
                            setText(" ");
                        }
                    }
                });

                final TableColumn<Light, Light> colSpacer2 = new TableColumn<Light, Light>("");
                colSpacer2.setCellValueFactory(param -> new ReadOnlyObjectWrapper<Light>(param.getValue()));
                colSpacer2.setCellFactory((col) -> new TableCell<Light, Light>() {
                    @Override
                    protected void updateItem(final Light light, final boolean empty) {
                        super.updateItem(light, empty);
                        if (!empty) {
                            setText(" ");
                        }
                    }
                });

                final TableColumn<Light, Light> colEnabled = JFXLAF.Tbl.iconButtonColumn();
                // Same toggle as the visibility column, but it flips isEnabled, which the popup
                // shows as Owner or Public.
                colEnabled.setCellFactory((col) -> new TableCell<Light, Light>() {
                    @Override
                    protected void updateItem(final Light light, final boolean empty) {
                        super.updateItem(light, empty);
                        if (!empty) {
                            final ToggleButton button = JFXLAF.TgglBttn.Sty.visible();
                            button.setTooltip(new Tooltip("Press to toggle the Owner/Public flag for this Light"));
                            button.setSelected(light.isEnabled());
                            button.setOnAction((event) -> {
                                light.setEnabled(!light.isEnabled());
                                refresh();
                            });
                            setGraphic(button);
                        } else {
                            setGraphic(null);
                        }
                    }
                });

                final TableColumn<Light, Light> colFocus = JFXLAF.Tbl.iconButtonColumn();
                colFocus.setCellFactory((col) -> new TableCell<Light, Light>() {
                    @Override
                    protected void updateItem(final Light light, final boolean empty) {
                        super.updateItem(light, empty);
                        if (!empty) {
                            final Button button = JFXLAF.Bttn.Sty.focus();
                            button.setTooltip(new Tooltip("Press to focus the Map centered above this Light"));
                            // The focus work runs through SwingSafe because it touches the Swing
                            // map view. The light position is cut to whole map units, for example
                            // (12.7, 8.2) becomes (12, 8), to recentre the console view, and a
                            // yellow focus animation is scheduled at the exact position with 1500
                            // as its time argument.
                            button.setOnAction((event) -> {
                                SwingSafe.runSafe(() -> {
                                    Point2D.Double pos = light.getPosition();
                                    GenericMapView<DMMapModel> mapView = _instrument.accessMapView();
                                    java.awt.Point focus = new java.awt.Point((int) pos.getX(),
                                            (int) pos.getY());
                                    mapView.accessConsoleView()
                                            .refocusMap(focus);
                                    mapView.scheduleAnimation(
                                            new MapAnimation_Focus(pos,
                                                    Color.YELLOW),
                                            1500);
                                });
                            });
                            setGraphic(button);
                        } else {
                            setGraphic(null);
                        }
                    }
                });

                final ObservableList<TableColumn<Light, ?>> columns = table.getColumns();
                // Mac gets four columns; every other platform also gets the tether and owner
                // columns, which run map-wide lookups for each row.
                if (MacHandler.isMac()) {
                    columns.addAll(colViz, colName, colEnabled,
                            colFocus);
                } else {
                    columns.addAll(colViz, colName, colTether, colOwner, colEnabled, colFocus);
                }

                table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

                // Double-click and Enter both call trigger, which opens the editor for that row.
                triggerOnDoubleClick();
                triggerOnEnterKey();

                final TableView.TableViewSelectionModel<Light> selectionModel = table.getSelectionModel();
                selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
                // Delete and Duplicate are enabled only while at least one row is selected;
                // selection changes are skipped while the table reports it is cascading.
                selectionModel.getSelectedItems().addListener((ListChangeListener) (c) -> {
                    if (isCascading()) {
                        return;
                    }
                    ObservableList<Light> selected = table.getSelectionModel().getSelectedItems();
                    _buttonDelete.setDisable(selected.isEmpty());
                    _buttonDuplicate.setDisable(selected.isEmpty());
                });

                table.setOnKeyPressed((event) -> {
                    final KeyCode code = event.getCode();
                    // The Delete key removes every selected light, the same as the Delete button.
                    if (code == KeyCode.DELETE) {
                        doDelete();
                    }
                });
            }

            private void doDuplicate() {
                peekSelected().ifPresent((lights) -> {
                    duplicate(lights);
                });
            }

            private void doDelete() {
                peekSelected().ifPresent((lights) -> delete(lights));
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected List<String> resolveFilterMatchers(final Light item) {
                return Collections.singletonList(item.getName());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void trigger(final Light item) {
                final DMMapView mapView = accessMapView();
                if (!mapView.hasMap()) {
                    lg.warn("No map open");
                    return;
                }

                Console.this.setCenter(new LightEditorWrap(mapView.accessMap(), _jfx, _instrument._dm.accessImageProvider(),
                        Optional.of(item), (result) -> {
                    result.ifPresent((light) -> {
                        refresh();
                        mapView.computeShadows();
                        mapView.repaintFloor();
                    });
                    Console.this.revert();
                }, _instrument._dm).buildNode());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected Node buildBottom() {
                // Delete starts disabled until the selection listener in configureTable sees a
                // selection.
                this._buttonDelete = JFXLAF.Bttn.normal();
                _buttonDelete.setText("Delete");
                _buttonDelete.setTooltip(new Tooltip("Delete the selected Light(s)"));
                _buttonDelete.setOnAction((event) -> {
                    doDelete();
                });
                _buttonDelete.setDisable(true);

                // Preset definitions indexed like keys: entry 0 pairs with "New" and is not used,
                // since "New" opens the editor instead.
                String actions[] = new String[]{"", " |1", " |2", " |3", " |4", " |5", " |6", " |7", " |8", " |9", " |10", " |11", " |12", " |24", " |48"};
                comboPreset = JFXLAF.Combo.normal();
                comboPreset.setItems(buildSizes());
                comboPreset.setValue("New");
                comboPreset.getSelectionModel().clearAndSelect(0);
                // One extra row so the last item stays fully visible.
                comboPreset.setVisibleRowCount(actions.length + 1);
                comboPreset.setTooltip(new Tooltip("A collection of light presets"));

                final Button buttonNew = JFXLAF.Bttn.normal();
                buttonNew.setText("Add");
                buttonNew.setOnAction((event) -> {
                    DMMapView mapView = accessMapView();
                    if (mapView.hasMap()) {

                        // "New" opens an empty editor. A light it returns is placed on the Swing
                        // thread at the map's current view focus, appended to the map's lights and
                        // then refreshed into the table.
                        if (comboPreset.getValue() == "New") {
                            //Create custom light
                            Console.this.setCenter(new LightEditorWrap(mapView.accessMap(), _jfx, _instrument._dm.accessImageProvider(),
                                    Optional.empty(), (result) -> {
                                result.ifPresent((light) -> {
                                    DMMapModel map = mapView
                                            .accessMap();
                                    if (null != map) {
                                        SwingUtilities.invokeLater(() -> {
                                            Point focus = map.getViewState().getFocus();
                                            light.setPosition(new Point2D.Double(
                                                    focus.x, focus.y));
                                            map.getLights().add(light);

                                            refresh();
                                        });
                                    } else {
                                        refresh();
                                    }
                                });
                                Console.this.revert();
                            }, _instrument._dm).buildNode());
                        } else {
                            //Add new Preset light
                            int index;
                            // The combo index picks the matching preset. For example, choosing the
                            // third item (the formatted "2") gives index 2 and actions[2], which
                            // is " |2".
                            index = comboPreset.getItems().indexOf(comboPreset.getValue());
                            DMMapModel map = mapView.accessMap();
                            if (null != map) {
                                SwingUtilities.invokeLater(() -> {
                                    Point focus = map.getViewState().getFocus();
                                    Light light = new Light();
                                    light.setPosition(new Point2D.Double(
                                            focus.x, focus.y));
                                    // When DefineLight or naming throws, the failure is logged,
                                    // but the light is still added at the focus point with
                                    // whatever state it has.
                                    try {
                                        light.DefineLight(actions[index]);
                                        // Names the light from its radius, cut to an int and shown
                                        // in the game's units.
                                        light.setName(_instrument._dm.formatUnits((int) light.getRadius()));
                                    } catch (Exception e) {
                                        lg.warn("Could not add preset : " + actions[index]);
                                    }
                                    map.getLights().add(light);

                                    refresh();
                                });
                            } else {
                                refresh();
                            }
                        }

                    }
                });

                this._buttonDuplicate = JFXLAF.Bttn.normal();
                _buttonDuplicate.setText("Duplicate");
                _buttonDuplicate.setOnAction((event) -> {
                    doDuplicate();
                });
                _buttonDuplicate.setDisable(true);
                // Preset combo, Add and Duplicate sit on the left, with Delete alone on the right
                // above the base class's bottom area.
                HBox areaButtons = new HBox(comboPreset, buttonNew, _buttonDuplicate);
                areaButtons.setSpacing(3);

                BorderPane buttons = new BorderPane(areaButtons);
                buttons.setRight(_buttonDelete);
                buttons.setPadding(new Insets(0, 0, 4, 0));

                BorderPane area = new BorderPane(super.buildBottom());
                area.setTop(buttons);
                area.setPadding(new Insets(4, 4, 4, 4));

                return area;
            }

            ;

            /**
             * Rebuilds the combo items so size labels follow the current unit format, then selects
             * "New" again; refresh calls this every time, so any preset choice is reset.
             */
            public void refreshPresets() {
                comboPreset.setItems(buildSizes());
                comboPreset.getSelectionModel().selectFirst();
            }

            /**
             * Keeps "New" as it is and formats each numeric key as a unit string, so the list
             * keeps the same length and order as keys and actions.
             */
            private ObservableList<String> buildSizes() {
                ObservableList<String> options = FXCollections.observableArrayList();


                for (String s : keys) {
                    if (s != "New") {
                        options.add(_instrument._dm.formatUnits(Integer.valueOf(s)));
                    } else {
                        options.add(s);
                    }

                }


                return options;
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent buildConsole() {
        // The JFXPanel is created on the calling thread and returned at once. The console is built
        // later on the JavaFX thread and then put into the panel, with the first refresh filling
        // the table.
        _jfx = new JFXPanel();
        JFXThread.runSafe(() -> {
            this._console = new Console();


            refresh();

            Scene scene = new Scene(this._console);

            JFXCommon.loadCSS(scene, JFXLAF.peekCSS());

            _jfx.setScene(scene);
        });

        return _jfx;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enter() {
        // Resets the preset combo each time the mode is entered; _console must already exist here.
        JFXThread.runSafe(() -> {
            this._console.refreshTablePresets();
        });
        super.enter();
    }

    /**
     * Reloads the table on the JavaFX thread, or empties it when no map is open; this is skipped
     * while the console is still null. The map-view steps run right away on the calling thread:
     * rebuild visible cells, recompute shadows and repaint the floor.
     */
    @Override
    public void refresh() {
        final DMMapModel map = accessMapView()
                .accessMap();

        JFXThread.runSafe(() -> {
            if (null != _console) {
                _console.refreshTablePresets();
                if (null != map) {
                    _console._table.peekUnfilteredItems().setAll(map.getLights());
                } else {
                    _console._table.peekUnfilteredItems().clear();
                }
            }
        });

        final GenericMapView<DMMapModel> mapView = _instrument
                .accessMapView();
        mapView.rebuildCellsVisible();
        mapView.computeShadows();

        mapView.repaintFloor();
        // The players get the map with its lights as they now are.
        _instrument._dm.sendGameAndMap(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean peekShowPolygonTable() {
        return false;
    }

    /**
     * Builds the handle lazily as a circle of radius 2.5 * 5 = 12.5 with 36 as its second
     * argument, wrapped in a GeneralPath. Later draws reuse it until exit clears the cache.
     */
    private Shape peekShape(final Light light) {
        Shape shape = _controlShape.get(light);
        if (null == shape) {
            Area area = new Area(MathUtilities.createCircle(2.5 * 5, 36));
            shape = new GeneralPath(area);
            _controlShape.put(light, shape);
        }
        return shape;
    }

    private void delete(List<Light> lights) {
        final List<Light> selected = new ArrayList<Light>(lights);
        SwingSafe.runSafe(() -> {
            DMMapView mapView = accessMapView();
            DMMapModel map = mapView
                    .accessMap();
            if (null != map) {
                // The selection is copied on the JavaFX thread first, and refresh runs only after
                // the loop, since it replaces the table's items.
                for (Light light : selected) {
                    map.deleteLight(light);
                }
                refresh();
            }
        });
    }

    /**
     * Like delete: the selection is copied before the handoff to Swing, each light is duplicated
     * by the map model, and one refresh follows the loop. Nothing happens when no map is open.
     */
    private void duplicate(List<Light> lights) {
        final List<Light> selected = new ArrayList<Light>(lights);
        SwingSafe.runSafe(() -> {
            DMMapView mapView = accessMapView();
            DMMapModel map = mapView
                    .accessMap();
            if (null != map) {
                for (Light light : selected) {
                    map.duplicateLight(light);
                }
                refresh();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exit() {
        // Drops all cached handle shapes, so lights deleted while in this mode are not held and
        // shapes are rebuilt on the next entry.
        _controlShape.clear();
        super.exit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rightRelease(final MouseEvent me) {
        // Shows the popup only when a light is under the cursor; the base release handling runs
        // afterwards in every case.
        Light light = findLight(me.getX(), me.getY(), accessMapView());
        if (null != light) {
            buildPopupMenu(light).show(accessMapView(), me.getX(), me.getY());
        }
        super.rightRelease(me);
    }
}
