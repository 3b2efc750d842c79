package com.calsatro.d20.common.map.scaling;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * An image laid over the map, stretched over its footprint of cells.
 */
public class AutoScalingImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private Rectangle _footprint;

	public AutoScalingImage(Rectangle footprint) {
		_footprint = new Rectangle(footprint);
	}

	public Rectangle getFootprint() {
		return new Rectangle(_footprint);
	}

	public void setFootprint(Rectangle footprint) {
		_footprint = new Rectangle(footprint);
	}
}
