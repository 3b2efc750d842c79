package com.calsatro.d20.common.map;

/**
 * What a map view says while it has no map.
 */
public final class MapViewLabelBlankness {
	private final String _message;

	public MapViewLabelBlankness(String message) {
		_message = message;
	}

	public String getMessage() {
		return _message;
	}
}
