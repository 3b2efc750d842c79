/*
 * The Fog of War tool's view mode edits nothing, and it always shows the polygon table. When
 * entered, through refresh, it rebuilds the visible cells, computes shadows and repaints the
 * floor. The mode key hands it over to the light mode.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.lf.HTMLBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The Fog of War tool's plain mode: the fog regions are shown and nothing is edited.
 */
final class EasyMode extends ModeBase {
	EasyMode(MapInstrument_FogOfWar instrument) {
		super(instrument);
	}

	@Override
	public String getName() {
		return "View";
	}

	@Override
	public JComponent buildConsole() {
		return new JLabel("Right-drag to move the map; press M for the lights.");
	}

	@Override
	public void refresh() {
		// Runs from enter, so each switch to this mode recomputes visibility and shadows before
		// the floor is repainted.
		accessMapView().rebuildCellsVisible();
		accessMapView().computeShadows();
		accessMapView().repaintFloor();
	}

	@Override
	public boolean peekShowPolygonTable() {
		return true;
	}

	@Override
	protected void finishShowDropbarMessage(HTMLBuilder html) {
		html.append("Right-drag to move the map");
	}

	@Override
	public boolean action(javax.swing.KeyStroke key) {
		// M switches to the light mode; any other key returns false so it is left for others to
		// handle.
		if (key.equals(HotKeys.ksTOGGLE_MODE)) {
			setMode(_instrument.getLightMode());
			return true;
		}
		return false;
	}
}
