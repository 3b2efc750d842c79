package com.calsatro.d20.common.map;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.wall.GenericMapWall;
import com.calsatro.d20.dm.game.ItemInPlay;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A map: its id and name, its floor of cells (two layers, indexed [y][x], 0 for unpainted), and
 * what lies on it: walls, lights, markers, templates, items and creatures.
 */
public abstract class GenericMapModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Long _uin;
	private String _name;
	private short[][] _floor;
	private short[][] _floor0;
	private final LinkedList<Light> _lights = new LinkedList<>();
	private final ArrayList<MapMarker> _markers = new ArrayList<>();
	private final ArrayList<MapTemplate> _templates = new ArrayList<>();
	private final ArrayList<GenericMapWall> _walls = new ArrayList<>();
	private final ArrayList<ItemInPlay> _items = new ArrayList<>();

	protected GenericMapModel(Long uin, String name, Dimension size) {
		_uin = uin;
		_name = name;
		_floor = new short[size.height][size.width];
		_floor0 = new short[size.height][size.width];
	}

	public Long getUIN() {
		return _uin;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * The size in cells, which is the floor's.
	 */
	public Dimension getSize() {
		return new Dimension(0 == _floor.length ? 0 : _floor[0].length, _floor.length);
	}

	/**
	 * The floor painted above the grid.
	 */
	public short[][] peekFloor() {
		return _floor;
	}

	public void pokeFloor(short[][] floor) {
		_floor = floor;
	}

	/**
	 * The floor painted beneath the grid.
	 */
	public short[][] peekFloor0() {
		return _floor0;
	}

	public void pokeFloor0(short[][] floor) {
		_floor0 = floor;
	}

	public LinkedList<Light> getLights() {
		return _lights;
	}

	public List<MapMarker> accessMarkers() {
		return _markers;
	}

	public List<MapTemplate> getTemplates() {
		return _templates;
	}

	public List<GenericMapWall> getWalls() {
		return _walls;
	}

	public List<ItemInPlay> getItems() {
		return _items;
	}

	/**
	 * The creatures on the map, back to front.
	 */
	public abstract List<? extends AbstractCreatureInPlay> getCreatures();

	/**
	 * Draws the creature in front of the others.
	 */
	public abstract void creatureToFront(AbstractCreatureInPlay creature);

	/**
	 * @return the front-most creature covering the cell, or null
	 */
	public AbstractCreatureInPlay getCreature(Point cell) {
		if (null == cell)
			return null;
		List<? extends AbstractCreatureInPlay> creatures = getCreatures();
		for (int i = creatures.size() - 1; i >= 0; i--)
			if (creatures.get(i).getFootprint().contains(cell))
				return creatures.get(i);
		return null;
	}

	/**
	 * @return the item on the cell, or null
	 */
	public ItemInPlay getItem(Point cell) {
		for (ItemInPlay item : _items)
			if (item.getFootprint().contains(cell))
				return item;
		return null;
	}

	/**
	 * @return the creatures and items on the map that the filter takes
	 */
	public Collection<GenericMapObject> peekMobs(MobFilter filter) {
		List<GenericMapObject> mobs = new ArrayList<>();
		for (GenericMapObject mob : getCreatures())
			if (filter.apply(mob))
				mobs.add(mob);
		for (GenericMapObject mob : _items)
			if (filter.apply(mob))
				mobs.add(mob);
		return mobs;
	}

	/**
	 * Copies what players may see of this map into the other: floor, walls, items, public
	 * lights, the markers the player may see and the templates.
	 */
	protected void copyPublicTo(GenericMapModel other, String player) {
		other._floor = _floor;
		other._floor0 = _floor0;
		other._walls.addAll(_walls);
		other._items.addAll(_items);
		for (Light light : _lights)
			if (light.isVisible() && light.isEnabled())
				other._lights.add(light);
		for (MapMarker marker : _markers)
			if (marker.isVisibleTo(player))
				other._markers.add(marker);
		other._templates.addAll(_templates);
	}

	@Override
	public String toString() {
		return _name + " (" + _uin + ")";
	}
}
