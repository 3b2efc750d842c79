/*
 * Handles map markers under the mouse. A press picks the marker last in the map's list among those
 * the user may see under the pointer, and records it as the console's selection. A double click
 * opens that marker for editing instead. A drag shifts an unlocked marker by how far the mouse
 * moved in map units. On release, a dragged marker goes to the app together with the key it had at
 * the press, and the console refreshes. A right click on a marker opens its own menu.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * The marker tool: a click picks the marker under it, a drag moves it, a double click edits it and
 * a right click offers its menu.
 */
public class MapInstrument_MapMarker extends MapInstrument_Default<GenericMapModel> {
	private final Console_MapMarker_Abstract<?> _console;
	private MapMarker _grabbed;
	/**
	 * The key is taken at the press, before any drag changes the marker. apply later sends the app
	 * this old key along with the moved marker.
	 */
	private MapMarker.MarkerKey _grabbedKey;
	/**
	 * The last mouse position in map units. Each drag adds only the change since this point, so
	 * the marker keeps its offset from the pointer.
	 */
	private Point2D.Double _last;

	@SuppressWarnings("unchecked")
	public MapInstrument_MapMarker(Console_MapMarker_Abstract<?> console) {
		super((GenericMapView<GenericMapModel>) console.accessApp().accessMapView());
		_console = console;
	}

	/**
	 * @return the markers the user may see under the pixel, the topmost first
	 */
	public static List<MapMarker> findMarker(GenericMapView<?> view, Point pixel) {
		List<MapMarker> found = new ArrayList<>();
		if (!view.hasMap())
			return found;
		Point2D.Double at = view.resolveMapLocationFromPixelLocation(pixel);
		Point2D.Float atF = new Point2D.Float((float) at.x, (float) at.y);
		// For the judge role, isVisibleTo gets null as the user; for anyone else it gets the app's
		// username.
		String user = "judge".equals(view.accessApp().accessRole()) ? null : view.accessApp().accessUsername();
		List<MapMarker> markers = view.accessMap().accessMarkers();
		// The list is walked from its end, so the marker last in the map's list comes first in the
		// result.
		for (int i = markers.size() - 1; i >= 0; i--) {
			MapMarker marker = markers.get(i);
			if (marker.isVisibleTo(user) && marker.isBeneath(atF))
				found.add(marker);
		}
		return found;
	}

	/**
	 * Shows the tooltip of the marker under the mouse, if there is one.
	 *
	 * @return whether a marker's tooltip is shown
	 */
	public static boolean isTooltipApplicable(MouseEvent me, GenericMapView<?> view) {
		List<MapMarker> markers = findMarker(view, me.getPoint());
		// Only the first marker found counts, and a marker with no description shows no tooltip.
		if (markers.isEmpty() || null == markers.get(0).getDescription())
			return false;
		view.setToolTipText(markers.get(0).declareTooltip());
		return true;
	}

	/**
	 * The marker's items: Edit, Show or Hide, and Delete.
	 */
	public JPopupMenu buildMenu(MapMarker marker) {
		JPopupMenu menu = D20LF.Mn.popup();
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Edit") {
			@Override
			public void actionPerformed(ActionEvent e) {
				_console.editMarker(marker);
			}
		}));
		menu.add(D20LF.Mn.menuItem(new AbstractAction(marker.isVisible() ? "Hide" : "Show") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The key is built before toggling, so apply receives the marker's key as it was,
				// together with the toggled marker.
				MapMarker.MarkerKey key = marker.buildKey();
				marker.toggleVisibility();
				apply(key, marker);
			}
		}));
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Delete") {
			@Override
			public void actionPerformed(ActionEvent e) {
				_console.deleteMarker(marker);
			}
		}));
		return menu;
	}

	private void apply(MapMarker.MarkerKey key, MapMarker marker) {
		AbstractApp<?> app = _console.accessApp();
		try {
			app.modifyMapMarker(key, marker);
		} catch (UserVisibleException e) {
			// A rejected change shows its message in a dialog; the console refreshes whether or
			// not the change went through.
			D20LF.Dlg.showError(accessMapView(), e.getMessage());
		}
		_console.refresh();
	}

	@Override
	public String getName() {
		return "Map Marker";
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		List<MapMarker> markers = findMarker(accessMapView(), me.getPoint());
		// A press on an empty spot clears any earlier grab.
		_grabbed = markers.isEmpty() ? null : markers.get(0);
		if (null == _grabbed)
			return;
		_console.setSelectionMemory(_grabbed.buildKey());
		// A double click edits the marker and drops the grab, so a drag after it moves nothing.
		if (2 == me.getClickCount()) {
			_console.editMarker(_grabbed);
			_grabbed = null;
			return;
		}
		_grabbedKey = _grabbed.buildKey();
		_last = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
	}

	@Override
	protected void mouseDraggedLogic(MouseEvent me) {
		// A locked marker stays where it is, but the base drag handling below still runs.
		if (null != _grabbed && !_grabbed.isLocked()) {
			Point2D.Double now = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
			// With _last at (4.0,2.0) and the mouse now at (4.5,2.25), a marker at (7,3) moves to
			// (7.5,3.25).
			_grabbed.setX((float) (_grabbed.getX() + now.x - _last.x));
			_grabbed.setY((float) (_grabbed.getY() + now.y - _last.y));
			_last = now;
			accessMapView().repaint();
		}
		super.mouseDraggedLogic(me);
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		// The marker is sent to the app only when isDragHappened is set, so a click that does not
		// drag changes nothing. The grab is cleared in every case.
		if (null != _grabbed && isDragHappened)
			apply(_grabbedKey, _grabbed);
		_grabbed = null;
		_grabbedKey = null;
	}

	/**
	 * A right click on a marker offers its menu, elsewhere the map's.
	 */
	@Override
	protected void launchPopup(MouseEvent me) {
		List<MapMarker> markers = findMarker(accessMapView(), me.getPoint());
		if (markers.isEmpty())
			super.launchPopup(me);
		else
			buildMenu(markers.get(0)).show(accessMapView(), me.getX(), me.getY());
	}

	@Override
	public boolean cancel() {
		// Esc always ends this tool and brings back the default one.
		return true;
	}
}
