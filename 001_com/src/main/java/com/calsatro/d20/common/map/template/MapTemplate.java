package com.calsatro.d20.common.map.template;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An area-of-effect shape laid on a map: where it starts and the cells it covers.
 */
public class MapTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private Point2D.Double _origin = new Point2D.Double();
	private final ArrayList<Point2D> _cells = new ArrayList<>();

	public Point2D getOrigin() {
		return new Point2D.Double(_origin.x, _origin.y);
	}

	public void setOrigin(Point2D origin) {
		_origin = new Point2D.Double(origin.getX(), origin.getY());
	}

	/**
	 * The live list of covered cells, in map space.
	 */
	public List<Point2D> accessCells() {
		return _cells;
	}
}
