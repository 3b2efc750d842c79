/*
 * Draws three rings around a map point that grow outward and start over, each a third of a cycle
 * behind the next. The whole effect fades out as progress nears 1.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * Rings that spread from a spot on the map and fade: a ping.
 */
public class MapAnimation_Focus extends MapAnimation_Abstract {
	private static final long serialVersionUID = 1L;
	private static final int RINGS = 3;

	private final Point2D.Double _pos;
	private final Color _color;

	public MapAnimation_Focus(Point2D.Double pos, Color color) {
		_pos = pos;
		_color = color;
	}

	@Override
	public void paint(Graphics2D g2, GenericMapView<?> view, float progress) {
		Point2D.Double center = view.mapFromWorldToView(_pos);
		double cell = view.accessState().getPixelsPerCell();
		g2.setStroke(new BasicStroke(3f));
		for (int i = 0; i < RINGS; i++) {
			// Each ring's phase lies in [0,1). At progress 0.5, ring 0 gets 1.5/3 = 0.5, ring 1
			// gets 2.5/3 ≈ 0.83, and ring 2 gets (3.5 % 3)/3 ≈ 0.17.
			float ring = (progress * RINGS + i) % RINGS / RINGS;
			// A ring fades both as it widens and as the animation ends: at phase 0.5 and progress
			// 0.5, alpha is round(255 × 0.5 × 0.5) = 64.
			int alpha = Math.round(255 * (1 - ring) * (1 - progress));
			g2.setColor(new Color(_color.getRed(), _color.getGreen(), _color.getBlue(), alpha));
			// The radius grows from a quarter cell at phase 0 toward 1.75 cells as the phase nears
			// 1.
			double r = cell * (0.25 + 1.5 * ring);
			g2.draw(new Ellipse2D.Double(center.x - r, center.y - r, 2 * r, 2 * r));
		}
	}
}
