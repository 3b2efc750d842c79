/*
 * A wall from one map point to another; the wall never shares a Point object with a caller.
 */
package com.calsatro.d20.common.map.wall;

import java.awt.Point;
import java.io.Serializable;

/**
 * A wall between two vertices of the map; it blocks light.
 */
public class GenericMapWall implements Serializable {
	private static final long serialVersionUID = 1L;

	private Point _from;
	private Point _to;

	public GenericMapWall(Point from, Point to) {
		// The constructor, the setters and the getters all copy, so a caller's later change to a
		// Point never moves the wall.
		_from = new Point(from);
		_to = new Point(to);
	}

	public Point getFrom() {
		return new Point(_from);
	}

	public void setFrom(Point from) {
		_from = new Point(from);
	}

	public Point getTo() {
		return new Point(_to);
	}

	public void setTo(Point to) {
		_to = new Point(to);
	}
}
