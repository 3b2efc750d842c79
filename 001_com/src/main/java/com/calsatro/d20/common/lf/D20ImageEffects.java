package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * Drawing helpers for the map and the built-in images.
 */
public final class D20ImageEffects {
	private D20ImageEffects() {
	}

	/**
	 * A closed polygon through the points.
	 */
	public static Shape polygon(double[] xs, double[] ys) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < xs.length; i++)
			path.lineTo(xs[i], ys[i]);
		path.closePath();
		return path;
	}

	/**
	 * A target's rings and cross hairs: centred on the vertex at the map location when even, else
	 * over the cell there.
	 */
	public static void drawTarget(Graphics2D g2, GenericMapView<?> view, java.awt.geom.Point2D at, boolean even) {
		Point cell = new Point((int) Math.floor(at.getX()), (int) Math.floor(at.getY()));
		if (even) {
			Rectangle bounds = view.getCellBounds(cell.x, cell.y);
			bounds.translate(-bounds.width / 2, -bounds.height / 2);
			drawTarget(g2, bounds);
		} else
			drawTarget(g2, view, cell);
	}

	/**
	 * A line from the corner of one rectangle to the corner of the other, inside the clip.
	 */
	public static void drawClippedLine2D(Graphics2D g2, java.awt.geom.Rectangle2D from, java.awt.geom.Rectangle2D to) {
		drawUnClippedLine2D(g2, new java.awt.geom.Point2D.Double(from.getX(), from.getY()), new java.awt.geom.Point2D.Double(to.getX(), to.getY()));
	}

	/**
	 * A thick line between the points.
	 */
	public static void drawUnClippedLine2D(Graphics2D g2, java.awt.geom.Point2D from, java.awt.geom.Point2D to) {
		java.awt.Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.draw(new java.awt.geom.Line2D.Double(from, to));
		g2.setStroke(stroke);
	}

	/**
	 * A target's rings and cross hairs over the cell.
	 */
	public static void drawTarget(Graphics2D g2, GenericMapView<?> view, Point cell) {
		drawTarget(g2, view.getCellBounds(cell.x, cell.y));
	}

	private static void drawTarget(Graphics2D g2, Rectangle at) {
		g2.setStroke(new BasicStroke(2f));
		g2.setColor(Color.RED);
		g2.drawOval(at.x + 2, at.y + 2, at.width - 4, at.height - 4);
		g2.drawOval(at.x + at.width / 4, at.y + at.height / 4, at.width / 2, at.height / 2);
		g2.drawLine(at.x + at.width / 2, at.y, at.x + at.width / 2, at.y + at.height);
		g2.drawLine(at.x, at.y + at.height / 2, at.x + at.width, at.y + at.height / 2);
	}
}
