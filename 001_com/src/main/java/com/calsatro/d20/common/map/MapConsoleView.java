package com.calsatro.d20.common.map;

import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrument_Abstract;

import java.awt.Point;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The console around a map view: what the judge sends to the view arrives here, and it holds the
 * tool in use on the map, falling back to the default tool when another is put down.
 *
 * @param <M> the kind of map shown
 */
public class MapConsoleView<M extends GenericMapModel> {
	private static final Logger lg = Logger.getLogger(MapConsoleView.class);

	private final GenericMapView<M> _view;
	private MapInstrument_Abstract _default;
	private MapInstrument_Abstract _instrument;

	public MapConsoleView(GenericMapView<M> view) {
		_view = view;
		view.assignConsoleView(this);
	}

	public GenericMapView<M> accessMapView() {
		return _view;
	}

	/**
	 * Sets the tool that is in use whenever no other is, and puts it in use.
	 */
	public void assignDefaultInstrument(MapInstrument_Abstract instrument) {
		_default = instrument;
		assignInstrument(instrument);
	}

	public MapInstrument_Abstract accessInstrument() {
		return _instrument;
	}

	/**
	 * Puts the tool in use, with its drop bar over the map.
	 */
	public void assignInstrument(MapInstrument_Abstract instrument) {
		lg.debug("Instrument: " + instrument.getName());
		_instrument = instrument;
		MapInstrumentDropBar_Abstract bar = instrument.buildDropBar();
		_view.assignDropBar(bar);
		instrument.initialize();
		_view.repaint();
	}

	/**
	 * Puts the tool down, if it is in use, and the default one back.
	 */
	public void dismissCurrentInstrument(MapInstrument_Abstract instrument) {
		if (_instrument == instrument && _default != instrument)
			assignInstrument(_default);
	}

	/**
	 * Cancels the tool in use; the default comes back when the tool says it is done.
	 */
	public void cancelInstrument() {
		if (_instrument.cancel())
			dismissCurrentInstrument(_instrument);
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
		if (_view.accessMap() instanceof PublicMapModel && null != naturalCreatureOrder)
			((PublicMapModel) _view.accessMap()).assignCreatureOrder(naturalCreatureOrder);
		_view.refresh();
	}

	public void refocusMap(Point focus, int zoomLevel) {
		_view.accessState().setZoom(zoomLevel);
		refocusMap(focus);
	}

	public void refocusMap(Point focus) {
		_view.accessState().setFocus(new Point(focus));
		_view.refresh();
	}
}
