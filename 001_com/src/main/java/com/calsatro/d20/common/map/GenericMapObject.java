package com.calsatro.d20.common.map;

import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.awt.Rectangle;
import java.util.List;

/**
 * A mob: an object that stands on a map's cells and may own lights, markers and templates and drag
 * tethered things along.
 */
public interface GenericMapObject {
	long getUIN();

	String getName();

	/**
	 * The cells it covers.
	 */
	Rectangle getFootprint();

	/**
	 * The lists are live: what is added is owned or tethered.
	 */
	List<Light> getLights();

	List<MapMarker> getMarkers();

	List<MapTemplate> getTemplates();

	List<Tethered> getTethers();

	default void removeTetherTo(Tethered tethered) {
		getTethers().remove(tethered);
	}

	/**
	 * Tells what is tethered to it that it has moved.
	 */
	default void notifyTethers() {
		for (Tethered t : getTethers())
			t.recognizeMobMoved(this);
	}
}
