package com.calsatro.d20.common.map;

import java.awt.Point;
import java.util.List;

/**
 * The console around a map view: what the judge sends to the view arrives here.
 *
 * @param <M> the kind of map shown
 */
public class MapConsoleView<M extends GenericMapModel> {
	private final GenericMapView<M> _view;

	public MapConsoleView(GenericMapView<M> view) {
		_view = view;
	}

	public GenericMapView<M> accessMapView() {
		return _view;
	}

	public void populateAndShowMap(M map) {
		_view.assignMap(map);
	}

	public void discardMapPlusState(MapViewLabelBlankness blankness) {
		_view.discardMap(blankness);
	}

	/**
	 * @param naturalCreatureOrder the creatures' UINs in the order they are drawn
	 */
	public void updateMap(List<Long> naturalCreatureOrder) {
		_view.assignCreatureOrder(naturalCreatureOrder);
	}

	public void refocusMap(Point focus, int zoomLevel) {
		_view.accessState().setFocus(focus);
		_view.accessState().setZoom(zoomLevel);
		_view.repaint();
	}
}
