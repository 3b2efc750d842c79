package com.calsatro.d20.dm.map;

import java.util.ArrayList;

/**
 * The maps the judge has open, the one shown to players first.
 */
public final class DMManyMapView {
	private final ArrayList<DMMapModel> _openMaps = new ArrayList<>();

	public ArrayList<DMMapModel> accessOpenMaps() {
		return _openMaps;
	}

	/**
	 * @return the map shown to players, or null when none is open
	 */
	public DMMapModel accessCurrentMap() {
		return _openMaps.isEmpty() ? null : _openMaps.get(0);
	}
}
