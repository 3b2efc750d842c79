package com.calsatro.d20.common.geometry;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A closed outline on the map, in cells, such as a fog-of-war region.
 */
public final class Polygon implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<Point2D.Double> _points = new ArrayList<>();

	public List<Point2D.Double> accessPoints() {
		return _points;
	}

	public void translateBy(double dx, double dy) {
		for (Point2D.Double p : _points)
			p.setLocation(p.x + dx, p.y + dy);
	}

}
