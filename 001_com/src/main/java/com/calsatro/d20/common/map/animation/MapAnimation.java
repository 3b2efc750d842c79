package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Graphics2D;

/**
 * Something drawn over the map for a while.
 */
public interface MapAnimation {
	/**
	 * @param progress from 0 at the start to 1 at the end
	 */
	void paint(Graphics2D g2, GenericMapView<?> view, float progress);
}
