/*
 * The marker tab's view is a card panel that switches between a list of markers, with New, Edit
 * and Delete buttons, and a JavaFX panel holding the marker editor. refresh refills the list from
 * the shown map, keeping the markers visible to the user and reselecting the remembered one.
 * Opening the editor sets its scene, shows the editor card and brings the tab on top; hideModal
 * shows the list again and refreshes it.
 */
package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.dm.DM;
import com.mesamundi.jfx.JFXCommon;
import com.mesamundi.jfx.thread.JFXThread;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

/**
 * The marker console: the markers of the shown map that the user may see, and the editor in their
 * place while one is created or edited. A player's markers are of his own "Player:" type.
 */
public final class Console_MapMarker extends Console_MapMarker_Abstract<AbstractApp<?>> {
	private final DefaultListModel<MapMarker> _markers = new DefaultListModel<>();
	private final JList<MapMarker> _list = new JList<>(_markers);
	private final CardLayout _cards = new CardLayout();
	private JPanel _view;
	private JFXPanel _editor;

	public Console_MapMarker(AbstractApp<?> app) {
		super(app);
	}

	@Override
	protected JComponent buildView() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
		buttons.add(button("New", () -> {
			Point focus = accessApp().accessMapView().accessState().getFocus();
			// A new marker starts at the map view's focus point, with its type fixed for a player
			// and left open for the DM.
			showEditor(new MapMarkerEditorModal(this, null, peekFixedType(), new Point2D.Float(focus.x, focus.y)));
		}));
		buttons.add(button("Edit", () -> {
			if (null != _list.getSelectedValue())
				editMarker(_list.getSelectedValue());
		}));
		buttons.add(button("Delete", () -> {
			if (null != _list.getSelectedValue())
				deleteMarker(_list.getSelectedValue());
		}));
		JPanel list = new JPanel(new BorderLayout());
		list.add(new JScrollPane(_list), BorderLayout.CENTER);
		list.add(buttons, BorderLayout.SOUTH);
		_editor = new JFXPanel();
		_view = new JPanel(_cards);
		_view.add(list, "list");
		_view.add(_editor, "editor");
		// The list is filled once the view is first built; later fills come from refresh calls.
		refresh();
		return _view;
	}

	private static JButton button(String text, Runnable r) {
		JButton button = new JButton(text);
		button.addActionListener(e -> r.run());
		return button;
	}

	/**
	 * @return null for the judge, who may give any type; "Player:name" for a player
	 */
	private String peekFixedType() {
		return accessApp() instanceof DM ? null : MapMarker.PLAYER_TYPE_PREFIX + accessApp().accessUsername();
	}

	private void showEditor(MapMarkerEditorModal modal) {
		// The scene is made and set inside JFXThread.runSafe, with the stylesheet from JFXLAF
		// loaded onto it before it goes into the panel.
		JFXThread.runSafe(() -> {
			Scene scene = new Scene(new javafx.scene.layout.BorderPane(modal.getNode()));
			JFXCommon.loadCSS(scene, com.calsatro.d20.JFXLAF.peekCSS());
			_editor.setScene(scene);
		});
		_cards.show(_view, "editor");
		activate();
	}

	/**
	 * Puts the list back in place of the editor.
	 */
	@Override
	public void hideModal() {
		// Before the view is built there are no cards to switch, so nothing happens.
		if (null != _view) {
			_cards.show(_view, "list");
			refresh();
		}
	}

	@Override
	public void editMarker(MapMarker marker) {
		// Builds the view first if need be, so the editor panel and cards exist when an edit
		// begins before the tab has been shown.
		getView();
		showEditor(new MapMarkerEditorModal(this, marker, peekFixedType(), null));
	}

	@Override
	public void deleteMarker(MapMarker marker) {
		try {
			// A null value asks the app to take the marker under that key off the map; a refusal
			// is shown as an error over the view, and the list is refreshed either way.
			accessApp().modifyMapMarker(marker.buildKey(), null);
		} catch (UserVisibleException e) {
			D20LF.Dlg.showError(getView(), e.getMessage());
		}
		refresh();
	}

	@Override
	public void refresh() {
		// Clearing first leaves the list empty when no map is shown.
		_markers.clear();
		GenericMapModel map = accessApp().accessMapView().accessMap();
		if (null == map)
			return;
		// null stands for the DM; a player's username is what isVisibleTo checks each marker
		// against.
		String user = accessApp() instanceof DM ? null : accessApp().accessUsername();
		for (MapMarker marker : map.accessMarkers())
			if (marker.isVisibleTo(user)) {
				_markers.addElement(marker);
				// The remembered key reselects its marker, scrolling to it, each time the list is
				// refilled.
				if (null != peekSelectionMemory() && peekSelectionMemory().matches(marker))
					_list.setSelectedValue(marker, true);
			}
	}
}
