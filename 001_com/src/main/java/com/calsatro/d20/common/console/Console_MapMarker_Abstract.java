package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;

/**
 * The "Map Marker" tab of the Game Tools: the markers of the shown map and their editor.
 *
 * @param <T> the app it serves
 */
public abstract class Console_MapMarker_Abstract<T extends AbstractApp<?>> extends Console_Abstract {
	private final T _app;

	protected Console_MapMarker_Abstract(T app) {
		_app = app;
	}

	public T accessApp() {
		return _app;
	}

	@Override
	public String getTitle() {
		return "Map Marker";
	}
}
