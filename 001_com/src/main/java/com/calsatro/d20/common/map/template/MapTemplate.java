package com.calsatro.d20.common.map.template;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An area-of-effect shape laid on a map: where it starts and the cells it covers.
 */
public class MapTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The shapes, by mode number.
	 */
	public interface Modes {
		String[] NAMES = { "Burst", "Cone", "Box", "Line", "Square Blast", "Square Burst" };
	}

	private Point2D.Double _origin = new Point2D.Double();
	private final ArrayList<Point2D> _cells = new ArrayList<>();
	private String _id = UUID.randomUUID().toString();
	private int _mode;
	private Color _color;
	private Point _vector = new Point(1, 1);
	private int _width = 1;
	private boolean _visible = true;
	private boolean _useDuration;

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

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	/**
	 * @return an index into Modes.NAMES
	 */
	public int getMode() {
		return _mode;
	}

	public void setMode(int mode) {
		_mode = mode;
	}

	public Color getColor() {
		return _color;
	}

	public void setColor(Color color) {
		_color = color;
	}

	/**
	 * The size in squares: x is the length; y is the second side of a box.
	 */
	public Point getVector() {
		return _vector;
	}

	public void setVector(Point vector) {
		_vector = vector;
	}

	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public boolean isVisible() {
		return _visible;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public boolean isUseDuration() {
		return _useDuration;
	}

	public void setUseDuration(boolean useDuration) {
		_useDuration = useDuration;
	}

	@Override
	public String toString() {
		return Modes.NAMES[_mode] + " " + _vector.x;
	}
}
