package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.instrument.MapInstrument_MapMarker;

/**
 * The "Map Marker" tab of the Game Tools: the markers of the shown map, their tool and their
 * editor.
 *
 * @param <T> the app it serves
 */
public abstract class Console_MapMarker_Abstract<T extends AbstractApp<?>> extends Console_Abstract {
	private final T _app;
	private MapInstrument_MapMarker _instrument;
	private MapMarker.MarkerKey _selectionMemory;

	protected Console_MapMarker_Abstract(T app) {
		_app = app;
	}

	public T accessApp() {
		return _app;
	}

	/**
	 * The marker tool, made on first use.
	 */
	public MapInstrument_MapMarker getInstrument() {
		if (null == _instrument)
			_instrument = new MapInstrument_MapMarker(this);
		return _instrument;
	}

	@Override
	public String getTitle() {
		return "Map Marker";
	}

	@Override
	public void demandInstrument() {
		_app.accessMapConsoleView().assignInstrument(getInstrument());
	}

	/**
	 * @param key the marker to show selected when the list is next filled
	 */
	public void setSelectionMemory(MapMarker.MarkerKey key) {
		_selectionMemory = key;
	}

	protected final MapMarker.MarkerKey peekSelectionMemory() {
		return _selectionMemory;
	}

	/**
	 * Opens the editor on the marker.
	 */
	public abstract void editMarker(MapMarker marker);

	/**
	 * Takes the marker off the map.
	 */
	public abstract void deleteMarker(MapMarker marker);

	/**
	 * Closes the editor.
	 */
	public abstract void hideModal();
}
