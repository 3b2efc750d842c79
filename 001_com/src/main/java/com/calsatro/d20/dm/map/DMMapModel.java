package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.scaling.AutoScalingImageBundle;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A map as the judge keeps it: with its creatures, its own view settings and its fog of war.
 */
public final class DMMapModel extends GenericMapModel {
	private static final long serialVersionUID = 1L;

	private final ArrayList<CreatureInPlay> _creatures = new ArrayList<>();
	private final GenericMapViewState _viewState = new GenericMapViewState();
	private final ArrayList<Polygon> _fowPolygons = new ArrayList<>();
	private final AutoScalingImageBundle _images = new AutoScalingImageBundle();
	private transient Area _negativeSpace;
	private String _version;

	public DMMapModel(Long uin, String name, Dimension size) {
		super(uin, name, size);
	}

	public GenericMapViewState getViewState() {
		return _viewState;
	}

	public void setVersion(String version) {
		_version = version;
	}

	@Override
	public List<CreatureInPlay> getCreatures() {
		return _creatures;
	}

	/**
	 * Puts the creature on this map at the cell, out of limbo.
	 */
	public void addCreature(CreatureInPlay creature, Point cell) {
		if (!_creatures.contains(creature))
			_creatures.add(creature);
		creature.assignMapUIN(getUIN());
		creature.setInLimbo(false);
		creature.setLocation(cell);
	}

	/**
	 * Takes the creature off this map into limbo.
	 */
	public void removeCreature(CreatureInPlay creature) {
		if (_creatures.remove(creature)) {
			creature.assignMapUIN(null);
			creature.setInLimbo(true);
		}
	}

	@Override
	public void creatureToFront(AbstractCreatureInPlay creature) {
		if (_creatures.remove(creature))
			_creatures.add((CreatureInPlay) creature);
	}

	/**
	 * Adds a copy of the light beside it.
	 */
	public void duplicateLight(Light light) {
		getLights().add(light.getCopy());
	}

	public void deleteLight(Light light) {
		getLights().remove(light);
	}

	public List<Polygon> getFOWPolygons() {
		return _fowPolygons;
	}

	public AutoScalingImageBundle accessBundle_AutoScalingImage() {
		return _images;
	}

	/**
	 * @return the area the fog regions cover, in cells, kept until they are reset
	 */
	public Area peekNegativeSpace() {
		if (null == _negativeSpace) {
			_negativeSpace = new Area();
			for (Polygon polygon : _fowPolygons) {
				Path2D.Double path = new Path2D.Double();
				for (Point2D.Double p : polygon.accessPoints())
					if (null == path.getCurrentPoint())
						path.moveTo(p.x, p.y);
					else
						path.lineTo(p.x, p.y);
				path.closePath();
				_negativeSpace.add(new Area(path));
			}
		}
		return _negativeSpace;
	}

	/**
	 * The fog regions have changed: their area is worked out again when next asked for.
	 */
	public void resetNegativeSpace() {
		_negativeSpace = null;
	}

	/**
	 * @param player the player it is for, who sees the markers of his own type
	 * @return what players are shown of this map
	 */
	public PublicMapModel buildPublicMapModel(String player) {
		PublicMapModel map = new PublicMapModel(getUIN(), getName(), getSize());
		copyPublicTo(map, player);
		return map;
	}
}
