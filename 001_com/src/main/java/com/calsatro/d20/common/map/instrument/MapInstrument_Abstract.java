package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * A tool in use on the map: the map view hands it the mouse and lets it draw over the map.
 */
public abstract class MapInstrument_Abstract {
	public abstract String getName();

	/**
	 * Draws what the tool shows over the map.
	 */
	public abstract void draw(Graphics2D g2, GenericMapView mapView);

	/**
	 * Esc or a Cancel button was pressed.
	 *
	 * @return whether the tool is done and the default one should come back
	 */
	public abstract boolean cancel();

	/**
	 * The tool is now in use.
	 */
	public void initialize() {
	}

	/**
	 * @return the bar shown over the map while the tool is in use, or null for none
	 */
	public MapInstrumentDropBar_Abstract buildDropBar() {
		return null;
	}

	public void updateDropBar() {
	}

	public void updateTooltip(MouseEvent me) {
	}

	public void leftPressed(MouseEvent me) {
	}

	public void leftReleased(MouseEvent me) {
	}

	public void rightPressed(MouseEvent me) {
	}

	public void rightReleased(MouseEvent me) {
	}

	public void mouseMoved(MouseEvent me) {
	}

	public void mouseDragged(MouseEvent me) {
	}
}
