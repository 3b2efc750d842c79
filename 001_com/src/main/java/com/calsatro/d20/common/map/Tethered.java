package com.calsatro.d20.common.map;

/**
 * Something that follows a mob about the map and lives on a map's lists, such as a light or a marker.
 */
public interface Tethered {
	/**
	 * The mob it follows has moved.
	 */
	void recognizeMobMoved(GenericMapObject mob);

	void attach(GenericMapModel map);

	void detach(GenericMapModel map);
}
