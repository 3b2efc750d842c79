package com.calsatro.d20.common.geometry;

import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.wall.GenericMapWall;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Works out, in view pixels, what each light reaches: its circle less the shadows the walls cast.
 */
public final class ShadowCaster {
	/**
	 * Outlines for debugging: the walls, the lit circles and the shadows.
	 */
	public Shape _wallOutline = new Path2D.Double(), _litOutline = new Area(), _shadowOutline = new Area();

	private final GenericMapView<?> _view;
	private final Map<Light, Area> _visible = new IdentityHashMap<>();

	public ShadowCaster(GenericMapView<?> view) {
		_view = view;
	}

	public void compute(List<Light> lights, List<GenericMapWall> walls) {
		_visible.clear();
		Path2D.Double wallPath = new Path2D.Double();
		Area lit = new Area(), shade = new Area();
		for (GenericMapWall wall : walls) {
			Point2D.Double a = view(wall.getFrom()), b = view(wall.getTo());
			wallPath.moveTo(a.x, a.y);
			wallPath.lineTo(b.x, b.y);
		}
		double ppc = _view.accessState().getPixelsPerCell();
		for (Light light : lights) {
			Point2D.Double c = _view.mapFromWorldToView(light.getPosition());
			double r = light.getRadius() * ppc;
			Area area = new Area(new Ellipse2D.Double(c.x - r, c.y - r, 2 * r, 2 * r));
			lit.add(area);
			for (GenericMapWall wall : walls) {
				Point2D.Double a = view(wall.getFrom()), b = view(wall.getTo());
				if (!MathUtilities.segmentIntersectsCircle(a, b, c, r))
					continue;
				Area shadow = new Area(shadowOf(c, a, b, 4 * r));
				shade.add(shadow);
				area.subtract(shadow);
			}
			light.pokeShadow(area);
			_visible.put(light, area);
		}
		_wallOutline = wallPath;
		_litOutline = lit;
		_shadowOutline = shade;
	}

	private Point2D.Double view(java.awt.Point vertex) {
		return _view.mapFromWorldToView(new Point2D.Double(vertex.x, vertex.y));
	}

	/**
	 * The quadrilateral behind the wall a-b as seen from c, reaching the given distance.
	 */
	private static Shape shadowOf(Point2D.Double c, Point2D.Double a, Point2D.Double b, double reach) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(a.x, a.y);
		path.lineTo(b.x, b.y);
		Point2D.Double fb = away(c, b, reach), fa = away(c, a, reach);
		path.lineTo(fb.x, fb.y);
		path.lineTo(fa.x, fa.y);
		path.closePath();
		return path;
	}

	private static Point2D.Double away(Point2D.Double c, Point2D.Double p, double reach) {
		double dx = p.x - c.x, dy = p.y - c.y, len = Math.max(Math.hypot(dx, dy), 1e-6);
		return new Point2D.Double(p.x + dx / len * reach, p.y + dy / len * reach);
	}

	/**
	 * @return what the light reaches, in view pixels; empty before the first compute
	 */
	public Area peekVisibleArea(Light light) {
		Area area = _visible.get(light);
		return null == area ? new Area() : area;
	}

	/**
	 * @return where two or more lights reach
	 */
	public Area accessLightOverlaps() {
		Area seen = new Area(), overlaps = new Area();
		for (Area area : _visible.values()) {
			Area both = new Area(seen);
			both.intersect(area);
			overlaps.add(both);
			seen.add(area);
		}
		return overlaps;
	}

	/**
	 * Turns bounds in cells into bounds in view pixels, in place.
	 */
	public void mapBoundsFromWorldToView(Rectangle2D.Double bounds) {
		Point2D.Double tl = _view.mapFromWorldToView(new Point2D.Double(bounds.x, bounds.y));
		double ppc = _view.accessState().getPixelsPerCell();
		bounds.setFrame(tl.x, tl.y, bounds.width * ppc, bounds.height * ppc);
	}
}
