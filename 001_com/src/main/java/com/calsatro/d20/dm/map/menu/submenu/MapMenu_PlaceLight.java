/*
 * Builds a "Place Light" submenu of preset light sizes. Each entry holds an inner radius and an
 * optional outer one. Choosing an entry creates a gradient Light at the grid vertex resolved from
 * the click, appends it to the current map's lights, then calls updateLights() so the fog console,
 * the shadows and the floor reflect it.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_PlaceLight extends MapMenu_Submenu {
	public MapMenu_PlaceLight(DM abstractApp, Point at) {
		super(abstractApp, at);
	}

	/**
	 * Refreshes the fog of war console, which sends the map to the players, recomputes shadows,
	 * then repaints the floor, so a newly added light shows up.
	 */
	private static void updateLights(DM dmApp) {
		FixedTabGump tools = dmApp.accessMenu().accessTools("Draw Tools");
		Console_FogOfWar fogOfWar = tools.accessConsole(Console_FogOfWar.class);
		fogOfWar.refresh();

		GenericMapView<?> mapView = dmApp.accessMapView();
		mapView.computeShadows();
		mapView.repaintFloor();
	}

	public void build() {
		this.menu = new JMenu("Place Light");

		// inner radius, outer radius (NO_RADIUS for none)
		int[][] presets = { { 1, NO_RADIUS },
				{ 1, 2 },
				{ 2, NO_RADIUS },
				{ 2, 4 },
				{ 3, 6 },
				{ 4, NO_RADIUS },
				{ 4, 8 },
				{ 6, NO_RADIUS },
				{ 6, 12 },
				{ 8, NO_RADIUS },
				{ 8, 16 },
				{ 12, NO_RADIUS },
				{ 12, 24 },
				{ 24, NO_RADIUS },
				{ 24, 48 },
		};
		// Labels read inner / outer: {2, 4} gives formatUnits(2) + " / " + formatUnits(4), and {2,
		// NO_RADIUS} ends in " / -".
		for (int i = 0; i < presets.length; i++) {
			int[] radii = presets[i];
			this.menu.add(D20LF.Mn.menuItem(new CreatePresetAction(this.point, radii[0], radii[1])));
		}
	}

	private class CreatePresetAction extends AbstractAction {
		CreatePresetAction(final Point location, int radius1, int radius2) {
			this.point = location;

			StringBuilder name = new StringBuilder();
			DM dm = (DM) MapMenu_PlaceLight.this.abstractApp;
			name.append(dm.formatUnits(radius1));
			name.append(" / ");
			if (radius2 != NO_RADIUS)
				name.append(dm.formatUnits(radius2));
			else
				name.append('-');

			putValue(NAME, name.toString());

			this._radius1 = radius1;
			this._radius2 = radius2;
			// Unlike the menu label, the light's own name drops the outer part entirely when there
			// is no outer radius.
			this._name = "" + ((DM) MapMenu_PlaceLight.this.abstractApp).formatUnits(this._radius1);
			if (this._radius2 != -1)
				this._name = this._name + " / "
						+ ((DM) MapMenu_PlaceLight.this.abstractApp).formatUnits(this._radius2);
		}

		public void actionPerformed(ActionEvent ae) {
			Light currentLight = new Light();
			currentLight.setName(this._name);
			currentLight.setFill(MapMenu_PlaceLight.FILL_INNER);
			currentLight.setRing(MapMenu_PlaceLight.OUTLINE_OUTER);
			// The inner radius is kept as the radius for a single-radius light; the else branch
			// below replaces it with the outer radius.
			currentLight.setRadius(this._radius1);

			currentLight.setUseGradient(true);
			// The light's current gradient colours are reused; only the stop positions change
			// below.
			Color[] cs = currentLight.getGradientColors();

			// With a single radius the gradient stops are 10 and 90. With two radii the outer
			// radius becomes the size, an inner ring is set, and the stops are 45 and 55.
			if (this._radius2 == MapMenu_PlaceLight.NO_RADIUS) {
				currentLight.setGP1(10.0F);
				currentLight.setGP2(90.0F);
			} else {
				currentLight.setRadius(this._radius2);
				currentLight.setInnerRing(MapMenu_PlaceLight.OUTLINE_INNER);
				float p1 = (float) 0.45;
				currentLight.setGP1(45.0F);
				currentLight.setGP2(55.0F);
			}
			currentLight.setGradient(currentLight.getGP1(), currentLight.getGP2(), cs);

			// Snaps the clicked pixel to a vertex and replaces the action's stored point with that
			// vertex.
			Point vertex = this.point = MapMenu_PlaceLight.this.abstractApp.accessMapView().getVertexCoord(this.point,
					false);
			currentLight.setPosition(new Point2D.Double(vertex.getX(), vertex.getY()));

			DMMapModel map = ((DM) MapMenu_PlaceLight.this.abstractApp).accessMaps().accessCurrentMap();
			// With no current map the light is dropped and nothing is refreshed.
			if (null != map) {
				LinkedList<Light> lightsOnMap = map.getLights();
				lightsOnMap.add(currentLight);

				MapMenu_PlaceLight.updateLights((DM) MapMenu_PlaceLight.this.abstractApp);
			}
		}

		private Point point;
		private final int _radius1, _radius2;
		private String _name;
	}

	// ATTRIBUTES

	private static final int NO_RADIUS = -1;
	private static final int NO_OUTLINE = -1;
	private static final Color FILL_INNER = new Color(255, 255, 204, 22);
	private static final Color OUTLINE_INNER = new Color(120, 120, 120, 200);

	private static final Color FILL_OUTER = null;
	/**
	 * Alpha 0, so the outer ring is drawn fully transparent.
	 */
	private static final Color OUTLINE_OUTER = new Color(0, 0, 0, 0);
}
