package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the map markers under the mouse.
 */
public final class MapInstrument_MapMarker {
	private MapInstrument_MapMarker() {
	}

	/**
	 * @return the markers the user may see under the pixel, the topmost first
	 */
	public static List<MapMarker> findMarker(GenericMapView<?> view, Point pixel) {
		List<MapMarker> found = new ArrayList<>();
		if (!view.hasMap())
			return found;
		Point2D.Double at = view.resolveMapLocationFromPixelLocation(pixel);
		Point2D.Float atF = new Point2D.Float((float) at.x, (float) at.y);
		String user = view.accessApp().accessUsername();
		List<MapMarker> markers = view.accessMap().accessMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			MapMarker marker = markers.get(i);
			if (marker.isVisibleTo(user) && marker.isBeneath(atF))
				found.add(marker);
		}
		return found;
	}

	/**
	 * Shows the tooltip of the marker under the mouse, if there is one.
	 *
	 * @return whether a marker's tooltip is shown
	 */
	public static boolean isTooltipApplicable(MouseEvent me, GenericMapView<?> view) {
		List<MapMarker> markers = findMarker(view, me.getPoint());
		if (markers.isEmpty() || null == markers.get(0).getDescription())
			return false;
		view.setToolTipText(markers.get(0).declareTooltip());
		return true;
	}
}
