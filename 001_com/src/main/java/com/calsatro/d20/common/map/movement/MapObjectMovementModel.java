package com.calsatro.d20.common.map.movement;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A creature's move in progress: the path of cells from where the move started to where it ends.
 */
public final class MapObjectMovementModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long _creatureUIN;
	private final ArrayList<Point> _path = new ArrayList<>();

	/**
	 * The path starts at the creature's location.
	 */
	public MapObjectMovementModel(AbstractCreatureInPlay creature) {
		_creatureUIN = creature.getUIN();
		_path.add(creature.getLocation());
	}

	private MapObjectMovementModel(AbstractCreatureInPlay creature, ArrayList<Point> path) {
		_creatureUIN = creature.getUIN();
		for (Point p : path)
			_path.add(new Point(p));
	}

	public void addToEndOfPath(Point cell) {
		_path.add(new Point(cell));
	}

	public Point accessStartOfPath() {
		return new Point(_path.get(0));
	}

	public Point accessEndOfPath() {
		return new Point(_path.get(_path.size() - 1));
	}

	/**
	 * The same path, as the move of the given creature.
	 */
	public MapObjectMovementModel copyTo(AbstractCreatureInPlay creature) {
		return new MapObjectMovementModel(creature, _path);
	}

	@Override
	public String toString() {
		return "Movement of " + _creatureUIN + ": " + _path;
	}
}
