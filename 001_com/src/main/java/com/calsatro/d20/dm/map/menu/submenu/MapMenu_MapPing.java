/*
 * Builds a "Ping Location" submenu with one entry per preset colour; choosing one plays a focus
 * animation at the clicked map location and sends a ping. Each colour id in preDefined indexes the
 * image provider's reserved floor colours, which supply the Color for that entry.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_MapPing extends MapMenu_Submenu {

	public MapMenu_MapPing(AbstractApp abstractApp, Point at) {
		super(abstractApp, at);
	}

	@Override
	public void build() {
		// Rebuilt on every build(); because it is a HashMap, its iteration order, and so the menu
		// order, does not follow the order of the put calls.
		this.preDefined = new HashMap<String, Short>();
		// Add default colors
		this.preDefined.put("Red", (short) 16);
		this.preDefined.put("Orange", (short) 208);
		this.preDefined.put("Yellow", (short) 32);
		this.preDefined.put("Green", (short) 50);
		this.preDefined.put("Blue", (short) 80);

		// Converted once from the clicked pixel and shared by every entry's action.
		final Point2D.Double mapLoc = new Point2D.Double();
		mapLoc.setLocation(this.abstractApp.accessMapView().resolveMapLocationFromPixelLocation(this.point));
		this.menu = new JMenu("Ping Location");

		for (Map.Entry<String, Short> entry : this.preDefined.entrySet()) {
			this.menu.add(D20LF.Mn.menuItem(new CreatePresetAction(mapLoc, entry.getKey(), entry.getValue(),
					this.abstractApp.accessImageProvider().getReservedFloorColors()[entry.getValue()])));
		}
	}

	private class CreatePresetAction extends AbstractAction {
		private Point2D.Double location;
		private Color color;
		private short _idToPaint;

		CreatePresetAction(final Point2D.Double location, String colorName, Short colorId, final Color color) {
			this.location = location;
			this.color = color;
			this._idToPaint = colorId;

			putValue(NAME, colorName);
		}

		public void actionPerformed(ActionEvent ae) {
			// show map animation
			MapMenu_MapPing.this.abstractApp.accessMapView()
					.scheduleAnimation(new MapAnimation_Focus(this.location, this.color), 1500);

			// A game master sends the ping over its channels and plays a sound for itself and the
			// players; any other app is cast to PC and asks its stub to create the ping.
			if (MapMenu_MapPing.this.abstractApp instanceof DM) {
				((DM) MapMenu_MapPing.this.abstractApp).accessChannels().triggerMapPing(this.location, this.color);
				((DM) MapMenu_MapPing.this.abstractApp).playSoundOnGMandPCs((byte) 21);
			} else
				((PC) MapMenu_MapPing.this.abstractApp).accessStub().createMapPing(this.location, this.color);
		}
	}
	
	// ATTRIBUTES
	
	public Map<String, Short> preDefined;
}
