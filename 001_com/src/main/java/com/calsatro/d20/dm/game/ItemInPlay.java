/*
 * Holds an item's identity, its cell and the lists a map works with. The location is copied on the
 * way in and on the way out, so only translate moves it.
 */
package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.Tethered;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An item lying on a map cell.
 */
public class ItemInPlay implements GenericMapObject, Serializable {
	private static final long serialVersionUID = 1L;

	private final long _uin;
	private final String _name;
	private final Point _location;
	private final ArrayList<Light> _lights = new ArrayList<>();
	private final ArrayList<MapMarker> _markers = new ArrayList<>();
	private final ArrayList<MapTemplate> _templates = new ArrayList<>();
	private final ArrayList<Tethered> _tethers = new ArrayList<>();

	public ItemInPlay(long uin, String name, Point location) {
		_uin = uin;
		_name = name;
		_location = new Point(location);
	}

	@Override
	public long getUIN() {
		return _uin;
	}

	@Override
	public String getName() {
		return _name;
	}

	public Point getLocation() {
		// A copy, so changing the returned point does not move the item.
		return new Point(_location);
	}

	public void translate(Point offset) {
		_location.translate(offset.x, offset.y);
	}

	@Override
	public Rectangle getFootprint() {
		// Always one cell: an item at (4, 7) covers the rectangle from (4, 7) with width and
		// height 1.
		return new Rectangle(_location.x, _location.y, 1, 1);
	}

	@Override
	public List<Light> getLights() {
		// Returns the live list, so callers change the item's lights by editing it; the same holds
		// for markers, templates and tethers.
		return _lights;
	}

	@Override
	public List<MapMarker> getMarkers() {
		return _markers;
	}

	@Override
	public List<MapTemplate> getTemplates() {
		return _templates;
	}

	@Override
	public List<Tethered> getTethers() {
		return _tethers;
	}
}
