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
	 * A target's rings and cross hairs over the cell.
	 */
	public static void drawTarget(Graphics2D g2, GenericMapView<?> view, Point cell) {
		Rectangle at = view.getCellBounds(cell.x, cell.y);
		g2.setStroke(new BasicStroke(2f));
		g2.setColor(Color.RED);
		g2.drawOval(at.x + 2, at.y + 2, at.width - 4, at.height - 4);
		g2.drawOval(at.x + at.width / 4, at.y + at.height / 4, at.width / 2, at.height / 2);
		g2.drawLine(at.x + at.width / 2, at.y, at.x + at.width / 2, at.y + at.height);
		g2.drawLine(at.x, at.y + at.height / 2, at.x + at.width, at.y + at.height / 2);
	}
}
