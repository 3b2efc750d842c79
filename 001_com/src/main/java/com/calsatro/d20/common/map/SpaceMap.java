package com.calsatro.d20.common.map;

import java.awt.geom.Point2D;

/**
 * Turns places on the map (in cells) into places in the view (in pixels).
 */
public interface SpaceMap {
	Point2D.Double mapFromWorldToView(Point2D.Double world);
}
