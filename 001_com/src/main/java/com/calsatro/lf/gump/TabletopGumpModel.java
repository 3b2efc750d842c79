package com.calsatro.lf.gump;

import java.awt.Rectangle;

/**
 * Where a gump sits on the tabletop.
 */
public final class TabletopGumpModel {
	private final Rectangle _bounds;

	public TabletopGumpModel(Rectangle bounds) {
		_bounds = new Rectangle(bounds);
	}

	public Rectangle getBounds() {
		return new Rectangle(_bounds);
	}
}
