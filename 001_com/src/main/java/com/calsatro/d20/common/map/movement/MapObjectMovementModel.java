package com.calsatro.d20.common.map.movement;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A creature's move in progress: the path of cells from where the move started, and the creature,
 * whose own place is the end of the leg being sketched.
 */
public final class MapObjectMovementModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private final AbstractCreatureInPlay _creature;
	private final ArrayList<Point> _path = new ArrayList<>();

	/**
	 * The path starts at the creature's location.
	 */
	public MapObjectMovementModel(AbstractCreatureInPlay creature) {
		_creature = creature;
		_path.add(creature.getLocation());
	}

	private MapObjectMovementModel(AbstractCreatureInPlay creature, ArrayList<Point> path) {
		_creature = creature;
		for (Point p : path)
			_path.add(new Point(p));
	}

	public void addToEndOfPath(Point cell) {
		_path.add(new Point(cell));
	}

	public Point accessStartOfPath() {
		return new Point(_path.get(0));
	}

	/**
	 * A copy, so moving it does not change the path.
	 */
	public Point accessEndOfPath() {
		return new Point(_path.get(_path.size() - 1));
	}

	/**
	 * The path's cells and, last, where the creature stands now.
	 */
	public List<Point> accessPathWithCurrent() {
		ArrayList<Point> path = new ArrayList<>(_path);
		Point at = _creature.getLocation();
		if (null != at && !at.equals(_path.get(_path.size() - 1)))
			path.add(at);
		return path;
	}

	/**
	 * @return whether the path, with where the creature stands, never left its start
	 */
	public boolean isReturnPathSinglePoint() {
		Point start = _path.get(0);
		for (Point p : accessPathWithCurrent())
			if (!start.equals(p))
				return false;
		return true;
	}

	/**
	 * @return the length of the move so far, in squares
	 */
	public int resolveDistance(boolean countDiagonalAsExtra) {
		List<Point> path = accessPathWithCurrent();
		int total = 0;
		int diagonals = 0;
		for (int i = 1; i < path.size(); i++) {
			Point from = path.get(i - 1);
			Point to = path.get(i);
			total += resolveDistance(from, to, false);
			diagonals += Math.min(Math.abs(to.x - from.x), Math.abs(to.y - from.y));
		}
		return total + (countDiagonalAsExtra ? diagonals / 2 : 0);
	}

	/**
	 * Straight and diagonal steps cost one cell each; with countDiagonalAsExtra every second
	 * diagonal step costs two.
	 *
	 * @return the length in squares
	 */
	public static int resolveDistance(Point2D from, Point2D to, boolean countDiagonalAsExtra) {
		int dx = (int) Math.round(Math.abs(to.getX() - from.getX()));
		int dy = (int) Math.round(Math.abs(to.getY() - from.getY()));
		int diagonal = Math.min(dx, dy);
		int straight = Math.max(dx, dy) - diagonal;
		return straight + diagonal + (countDiagonalAsExtra ? diagonal / 2 : 0);
	}

	/**
	 * The same path, as the move of the given creature.
	 */
	public MapObjectMovementModel copyTo(AbstractCreatureInPlay creature) {
		return new MapObjectMovementModel(creature, _path);
	}

	@Override
	public String toString() {
		return "Movement of " + _creature.getUIN() + ": " + _path;
	}
}
