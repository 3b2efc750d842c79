/*
 * Builds a Place Marker submenu with one item per marker style. Choosing an item adds a marker of
 * that style at the map point under the pixel where the popup opened, then repaints and sends the
 * game and map.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

/**
 * "Place Marker" ▸ shape: puts a new marker on the judge's map where the menu was opened.
 */
public class PlaceMarker_DM extends MapMenu_Submenu {
	public PlaceMarker_DM(DM dm, Point at) {
		super(dm, at);
	}

	@Override
	public void build() {
		menu = new JMenu("Place Marker");
		// Items follow the order of the style values.
		for (MapMarker.Style style : MapMarker.Style.values())
			menu.add(D20LF.Mn.menuItem(new PlaceAction(style)));
	}

	private final class PlaceAction extends AbstractAction {
		private final MapMarker.Style _style;

		PlaceAction(MapMarker.Style style) {
			super(style.name);
			_style = style;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			DM dm = (DM) abstractApp;
			DMMapModel map = dm.accessMaps().accessCurrentMap();
			// With no current map the choice does nothing.
			if (null == map)
				return;
			// point is the popup's pixel position; it is turned into map coordinates before it is
			// stored in the marker.
			Point2D.Double at = dm.accessMapView().resolveMapLocationFromPixelLocation(point);
			MapMarker marker = new MapMarker();
			// Names count up from the markers already on the map: with two there, the new marker
			// is named after its style followed by 3.
			marker.setName(_style.name + " " + (map.accessMarkers().size() + 1));
			marker.setType("");
			marker.setStyle(_style.id);
			// The map coordinates are narrowed from double to float for the marker.
			marker.setX((float) at.x);
			marker.setY((float) at.y);
			map.accessMarkers().add(marker);
			dm.accessMapView().repaint();
			dm.sendGameAndMap(null);
		}
	}
}
