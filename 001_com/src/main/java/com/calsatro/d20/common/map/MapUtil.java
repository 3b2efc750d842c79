package com.calsatro.d20.common.map;

import java.awt.Point;
import java.util.ArrayDeque;

/**
 * Work on a map's floor grid, indexed [y][x].
 */
public final class MapUtil {
	private MapUtil() {
	}

	/**
	 * Paints id over the cell and every cell joined to it (sideways) that had the same id.
	 */
	public static void flood(short[][] floor, Point at, short id) {
		short old = floor[at.y][at.x];
		if (old == id)
			return;
		ArrayDeque<Point> todo = new ArrayDeque<>();
		todo.add(at);
		while (!todo.isEmpty()) {
			Point p = todo.poll();
			if (p.y < 0 || p.y >= floor.length || p.x < 0 || p.x >= floor[p.y].length || floor[p.y][p.x] != old)
				continue;
			floor[p.y][p.x] = id;
			todo.add(new Point(p.x + 1, p.y));
			todo.add(new Point(p.x - 1, p.y));
			todo.add(new Point(p.x, p.y + 1));
			todo.add(new Point(p.x, p.y - 1));
		}
	}
}
