package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.dice.D20Check;
import com.calsatro.d20.common.dice.DiceRollResult;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.Tethered;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.lf.HTMLTooltip;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A creature placed in a game: its template, the map it is on, its cell there and any move in progress.
 */
public abstract class AbstractCreatureInPlay implements GenericCreatureModel, GenericMapObject, Serializable {
	private static final long serialVersionUID = 1L;

	/** The status that keeps a creature from moving. */
	public static final String IMMOBILIZED = "Immobilized";

	private long _uin;
	private CreatureTemplate _template;
	private Long _mapUIN;
	private Point _location;
	private MapObjectMovementModel _movement;
	private boolean _inLimbo;
	private ArrayList<Light> _lights = new ArrayList<>();
	private ArrayList<MapMarker> _markers = new ArrayList<>();
	private ArrayList<MapTemplate> _templates = new ArrayList<>();
	private ArrayList<Tethered> _tethers = new ArrayList<>();
	private ArrayList<AppliedFeatureBehavior> _appliedFeatureBehaviors = new ArrayList<>();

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
		_lights = new ArrayList<>(other._lights);
		_markers = new ArrayList<>(other._markers);
		_templates = new ArrayList<>(other._templates);
		_tethers = new ArrayList<>(other._tethers);
		_appliedFeatureBehaviors = new ArrayList<>(other._appliedFeatureBehaviors);
		if (null != other._movement)
			_movement = other._movement.copyTo(this);
	}

	@Override
	public long getUIN() {
		return _uin;
	}

	protected void setUIN(long uin) {
		_uin = uin;
	}

	public CreatureTemplate getTemplate() {
		return _template;
	}

	/**
	 * @return whether the other is this creature, in any copy
	 */
	public short getImageID() {
		return getTemplate().getImageID();
	}

	public boolean matches(AbstractCreatureInPlay other) {
		return null != other && other._uin == _uin;
	}

	public void setTemplate(CreatureTemplate template) {
		_template = Objects.requireNonNull(template);
	}

	public boolean isImmobilized() {
		return _template.getModifiers().getUniqueStatuses().contains(IMMOBILIZED);
	}

	public ArrayList<AppliedFeatureBehavior> getAppliedFeatureBehaviorList() {
		return _appliedFeatureBehaviors;
	}

	public void setAppliedFeatureBehaviorList(ArrayList<AppliedFeatureBehavior> behaviors) {
		_appliedFeatureBehaviors = behaviors;
	}

	/**
	 * Rolls a d20 for the save, the rules' save of that index, with the creature's bonus and what the
	 * effects on it add.
	 */
	public DiceRollResult rollSave(byte save) {
		return new DiceRollResult(D20Check.d20(), resolveSaveBonus(save, (String) Rules.getInstance().invokeMethod("Rules.Save.getName", save)));
	}

	/**
	 * @return the bonus of the save, of that index and name, with what the effects on the creature add
	 */
	public int resolveSaveBonus(int save, String name) {
		byte[] mods = _template.getModifiers().getSaveMods();
		return _template.getSaveBonus(name) + (save < mods.length ? mods[save] : 0);
	}

	public Long getMapUIN() {
		return _mapUIN;
	}

	/**
	 * @param mapUIN the map it now stands on, or null when it leaves every map
	 */
	public void assignMapUIN(Long mapUIN) {
		_mapUIN = mapUIN;
	}

	public boolean isOnMap(GenericMapModel map) {
		return !_inLimbo && Objects.equals(_mapUIN, map.getUIN());
	}

	public void translate(Point offset) {
		_location.translate(offset.x, offset.y);
	}

	@Override
	public String getName() {
		return _template.getName();
	}

	@Override
	public Rectangle getFootprint() {
		return new Rectangle(_location, new java.awt.Dimension(1, 1));
	}

	@Override
	public List<Light> getLights() {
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

	/**
	 * @return whether the user commands it: the player its template names as owner
	 */
	public boolean isActionable(String user) {
		return null != user && user.equals(_template.getOwner());
	}

	public String declareTooltip(AbstractApp<?> app) {
		HTMLTooltip ttip = new HTMLTooltip();
		ttip.bold(getName());
		if (null != _template.getOwner())
			ttip.br().italic(_template.getOwner());
		return ttip.conclude();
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

	public boolean hasMovement() {
		return null != _movement;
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
