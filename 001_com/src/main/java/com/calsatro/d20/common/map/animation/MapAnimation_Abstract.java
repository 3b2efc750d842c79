package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * Something drawn over the map for a while, such as a ping.
 */
public abstract class MapAnimation_Abstract implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * @param progress from 0 at the start to 1 at the end
	 */
	public abstract void paint(Graphics2D g2, GenericMapView<?> view, float progress);
}
