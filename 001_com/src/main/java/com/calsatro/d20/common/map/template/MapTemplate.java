package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.Tethered;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An area-of-effect shape laid on a map: its mode, size, colour and owner, where it starts and the
 * cells it covers. Two templates are the same when their ids are; one without an id only equals
 * itself.
 */
public class MapTemplate implements Tethered, Serializable {
	private static final long serialVersionUID = 1L;

	/** The colour a template without its own is painted in. */
	private static final Color DEFAULT_COLOR = new Color(230, 25, 25, 127);

	/**
	 * The names of the modes, by mode number.
	 */
	public static final class Modes {
		public static final String[] NAMES = { "Burst", "Cone", "Box", "Line", "Square Blast", "Square Burst" };
	}

	private String _id;
	private int _mode;
	private String _name;
	private int _width = 1;
	private Point2D.Double _origin = new Point2D.Double();
	private Point _vector = new Point(1, 1);
	private Color _color;
	private String _owner;
	private Long _mapUIN;
	private boolean _visible = true;
	private boolean _useDuration;
	private final ArrayList<Point2D> _cells = new ArrayList<>();

	/**
	 * @return the id the judge gave it when it was put on a map, or null before
	 */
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

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * @return a line's width, in squares
	 */
	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public Point2D getOrigin() {
		return new Point2D.Double(_origin.x, _origin.y);
	}

	public void setOrigin(Point2D origin) {
		_origin = new Point2D.Double(origin.getX(), origin.getY());
	}

	/**
	 * @return the size in squares: x the radius, length or width, y the height of a box
	 */
	public Point getVector() {
		return new Point(_vector);
	}

	public void setVector(Point vector) {
		_vector = new Point(vector);
	}

	/**
	 * @return its own colour, or null when it has none and paints in the default one
	 */
	public Color getColor() {
		return _color;
	}

	public void setColor(Color color) {
		_color = color;
	}

	/**
	 * @return the player who placed it, or null for the judge
	 */
	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}

	public Long getMapUIN() {
		return _mapUIN;
	}

	public void setMapUIN(Long mapUIN) {
		_mapUIN = mapUIN;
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

	/**
	 * The live list of covered cells, in map space.
	 */
	public List<Point2D> accessCells() {
		return _cells;
	}

	public void clear() {
		_cells.clear();
	}

	/**
	 * Adds the cell, or takes it away when it is covered already.
	 */
	public void toggleCell(Point2D cell) {
		Point2D at = new Point2D.Double(cell.getX(), cell.getY());
		if (!_cells.remove(at))
			_cells.add(at);
	}

	/**
	 * Fills its cells in its colour, with a darker edge.
	 */
	public void paintImmediate(Graphics2D g2, GenericMapView<?> view) {
		Color fill = null == _color ? DEFAULT_COLOR : _color;
		Color edge = new Color(fill.getRed(), fill.getGreen(), fill.getBlue());
		for (Point2D cell : _cells) {
			Rectangle bounds = view.getCellBounds(cell);
			g2.setColor(fill);
			g2.fill(bounds);
			g2.setColor(edge);
			g2.draw(bounds);
		}
	}

	/**
	 * Moves with the mob: its cells shift by as much as its origin, which goes to the mob's centre.
	 */
	@Override
	public void recognizeMobMoved(GenericMapObject mob) {
		Rectangle footprint = mob.getFootprint();
		double dx = Math.round(footprint.getCenterX() - _origin.x);
		double dy = Math.round(footprint.getCenterY() - _origin.y);
		_origin.setLocation(_origin.x + dx, _origin.y + dy);
		for (Point2D cell : _cells)
			cell.setLocation(cell.getX() + dx, cell.getY() + dy);
	}

	@Override
	public void attach(GenericMapModel map) {
		if (!map.getTemplates().contains(this))
			map.getTemplates().add(this);
	}

	@Override
	public void detach(GenericMapModel map) {
		map.getTemplates().remove(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		return o instanceof MapTemplate && null != _id && _id.equals(((MapTemplate) o)._id);
	}

	@Override
	public int hashCode() {
		return null == _id ? System.identityHashCode(this) : _id.hashCode();
	}

	/**
	 * @return its name, or, without one, its mode and size, such as "Burst 3"
	 */
	@Override
	public String toString() {
		return null != _name ? _name : Modes.NAMES[_mode] + " " + _vector.x;
	}
}
