package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.lf.HTMLTooltip;

import java.awt.Point;
import java.io.Serializable;
import java.util.Objects;

/**
 * A creature placed in a game: its template, the map it is on, its cell there and any move in progress.
 */
public abstract class AbstractCreatureInPlay implements GenericCreatureModel, Serializable {
	private static final long serialVersionUID = 1L;

	private final long _uin;
	private final CreatureTemplate _template;
	private final Long _mapUIN;
	private Point _location;
	private MapObjectMovementModel _movement;
	private boolean _inLimbo;

	protected AbstractCreatureInPlay(long uin, CreatureTemplate template, Long mapUIN, Point location) {
		_uin = uin;
		_template = Objects.requireNonNull(template);
		_mapUIN = mapUIN;
		setLocation(location);
	}

	/**
	 * Copies the other creature; the template is shared, the movement is copied to this creature.
	 */
	protected AbstractCreatureInPlay(AbstractCreatureInPlay other) {
		this(other._uin, other._template, other._mapUIN, other._location);
		_inLimbo = other._inLimbo;
		if (null != other._movement)
			_movement = other._movement.copyTo(this);
	}

	@Override
	public long getUIN() {
		return _uin;
	}

	public CreatureTemplate getTemplate() {
		return _template;
	}

	public String getName() {
		return _template.getName();
	}

	/**
	 * @return whether the other is this creature, in any copy
	 */
	public boolean matches(AbstractCreatureInPlay other) {
		return null != other && other._uin == _uin;
	}

	public String declareTooltip(AbstractApp<?> app) {
		return new HTMLTooltip().append(getName()).conclude();
	}

	public Long getMapUIN() {
		return _mapUIN;
	}

	/**
	 * A copy, so moving it does not move the creature.
	 */
	public Point getLocation() {
		return null == _location ? null : new Point(_location);
	}

	public void setLocation(Point location) {
		_location = null == location ? null : new Point(location);
	}

	public MapObjectMovementModel getMovement() {
		return _movement;
	}

	public void setMovement(MapObjectMovementModel movement) {
		_movement = movement;
	}

	public boolean inLimbo() {
		return _inLimbo;
	}

	public void setInLimbo(boolean inLimbo) {
		_inLimbo = inLimbo;
	}

	@Override
	public String toString() {
		return _template.getName() + " (" + _uin + ")";
	}
}
