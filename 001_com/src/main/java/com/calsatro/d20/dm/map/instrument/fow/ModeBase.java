package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A mode of the Fog of War tool: it gets the tool's mouse and keys, draws over the map and has its
 * own console.
 */
public abstract class ModeBase {
	protected final MapInstrument_FogOfWar _instrument;

	/**
	 * How far the mouse moved in the last drag, in cells.
	 */
	protected final Point2D.Double _delta = new Point2D.Double();

	private Point2D.Double _last;

	protected ModeBase(MapInstrument_FogOfWar instrument) {
		_instrument = instrument;
	}

	public abstract String getName();

	public abstract JComponent buildConsole();

	public abstract void refresh();

	public abstract boolean peekShowPolygonTable();

	protected abstract void finishShowDropbarMessage(HTMLBuilder html);

	public final DMMapView accessMapView() {
		return (DMMapView) _instrument.accessMapView();
	}

	/**
	 * The text of the tool's drop bar: the mode's name, then what the mode adds.
	 */
	public final String buildDropbarMessage() {
		HTMLBuilder html = new HTMLBuilder();
		html.bold(getName()).blank(3);
		finishShowDropbarMessage(html);
		return html.conclude();
	}

	/**
	 * Draws what every mode shows: the fog regions, shaded.
	 */
	public void draw(Graphics2D g2) {
		DMMapView view = accessMapView();
		java.awt.geom.AffineTransform toView = new java.awt.geom.AffineTransform();
		Point2D.Double origin = view.mapFromWorldToView(new Point2D.Double(0, 0));
		toView.translate(origin.x, origin.y);
		toView.scale(view.accessState().getPixelsPerCell(), view.accessState().getPixelsPerCell());
		g2.setColor(new java.awt.Color(128, 128, 128, 90));
		g2.fill(view.accessMap().peekNegativeSpace().createTransformedArea(toView));
	}

	public void leftPress(MouseEvent me) {
		_last = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
		_delta.setLocation(0, 0);
	}

	public void leftRelease(MouseEvent me) {
		_last = null;
	}

	/**
	 * Sets _delta to the move since the last press or drag.
	 */
	public void mouseDrag(MouseEvent me) {
		if (null == _last) {
			_delta.setLocation(0, 0);
			return;
		}
		Point2D.Double now = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
		_delta.setLocation(now.x - _last.x, now.y - _last.y);
		_last = now;
	}

	public void rightRelease(MouseEvent me) {
		_last = null;
	}

	/**
	 * @return whether the key was used
	 */
	public boolean action(KeyStroke key) {
		return false;
	}

	protected final void setMode(ModeBase mode) {
		_instrument.setSideMode(mode);
	}

	/**
	 * The mode is now in use.
	 */
	public void enter() {
		refresh();
		repaintMapView();
	}

	/**
	 * Another mode takes over.
	 */
	public void exit() {
		_last = null;
		repaintMapView();
	}

	protected final void repaintInstrument() {
		accessMapView().repaint_Instrument();
	}

	protected final void repaintMapView() {
		accessMapView().repaint();
	}

	/**
	 * @return the topmost light whose handle lies under the pixel, or null
	 */
	public static Light findLight(int x, int y, DMMapView view) {
		if (!view.hasMap())
			return null;
		Point2D.Double at = view.resolveMapLocationFromPixelLocation(new Point(x, y));
		for (Iterator<Light> it = view.accessMap().getLights().descendingIterator(); it.hasNext();) {
			Light light = it.next();
			if (light.isPointInLightsControlZone(at, view))
				return light;
		}
		return null;
	}
}
