package com.calsatro.d20.common.geometry;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Plane geometry for lights and shadows.
 */
public final class MathUtilities {
	private MathUtilities() {
	}

	public static double distanceBetweenTwoPoints(Point2D a, Point2D b) {
		return a.distance(b);
	}

	/**
	 * @return whether the segment passes within radius of the centre
	 */
	public static boolean segmentIntersectsCircle(Point2D start, Point2D end, Point2D center, double radius) {
		double dx = end.getX() - start.getX(), dy = end.getY() - start.getY();
		double len2 = dx * dx + dy * dy;
		double t = 0 == len2 ? 0 : ((center.getX() - start.getX()) * dx + (center.getY() - start.getY()) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return center.distance(start.getX() + t * dx, start.getY() + t * dy) <= radius;
	}

	/**
	 * A circle about the origin as a polygon of the given number of sides.
	 */
	public static Shape createCircle(double radius, int sides) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < sides; i++) {
			double a = 2 * Math.PI * i / sides;
			if (0 == i)
				path.moveTo(radius * Math.cos(a), radius * Math.sin(a));
			else
				path.lineTo(radius * Math.cos(a), radius * Math.sin(a));
		}
		path.closePath();
		return path;
	}
}
