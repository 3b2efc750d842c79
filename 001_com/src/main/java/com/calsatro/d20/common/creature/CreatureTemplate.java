package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.game.creatureclass.CreatureClassNotInstalledException;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a creature is, apart from where it stands in a game: name, team, hit points, description,
 * labels, energy resistance, movement and the effects on it.
 */
public class CreatureTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private byte _team;
	private final CreatureTemplate_Classes _classes = new CreatureTemplate_Classes();
	private String _owner;
	private short _imageID;
	private int _speed;
	private String _speedType;
	private int _facing;
	private final CreatureSpeeds _speeds = new CreatureSpeeds();
	private int _hp = 1;
	private int _hpMax = 1;
	private String _description = "";
	private String _customSheetURL = "";
	private CreatureLabel _topLabel = new CreatureLabel();
	private CreatureLabel _bottomLabel = new CreatureLabel(CreatureLabel.Mode.Name, "");
	private CreatureElementalResistance _er = new CreatureElementalResistance();
	private final CreatureTemplateModifiers _modifiers = new CreatureTemplateModifiers();
	private final HashMap<String, Integer> _abilities = new HashMap<>();
	private final LinkedHashMap<String, GenericTrait> _traits = new LinkedHashMap<>();
	private final CreatureItems _items = new CreatureItems();
	private final SpecialAbility.List _specialAbilities = new SpecialAbility.List();
	/** Per spell level, the spells left and the spells a day. */
	private final TreeMap<Integer, int[]> _spells = new TreeMap<>();
	private final ArrayList<AppliedFeatureBehavior> _stashForEquippedEffects = new ArrayList<>();
	private int _deathSaveSuccesses;
	private int _ac = 10;
	private final CreatureDamageReduction _dr = new CreatureDamageReduction();
	private final ArrayList<CreatureAttack> _attacks = new ArrayList<>();
	private final HashMap<String, Integer> _saves = new HashMap<>();
	private final TreeMap<String, Integer> _skills = new TreeMap<>();
	private int _deathSaveFailures;
	private final CreatureLocalBehaviors _localBehaviors = new CreatureLocalBehaviors();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public byte getTeam() {
		return _team;
	}

	public void setTeam(byte team) {
		_team = team;
	}

	public CreatureTemplate_Classes getClasses() {
		return _classes;
	}

	/**
	 * @return the player who commands the creature, or null for the judge's own
	 */
	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}

	public short getImageID() {
		return _imageID;
	}

	public void setImageID(short imageID) {
		_imageID = imageID;
	}

	/**
	 * @return the speed, in squares, of the way it moves now; 0 when the legacy speed holds
	 */
	public int getSpeed() {
		return _speed;
	}

	public void setSpeed(int speed) {
		_speed = speed;
	}

	/**
	 * @return how it moves, such as "Fly", which the rules turn into the verb of a move
	 */
	public String getSpeedType() {
		return _speedType;
	}

	public void setSpeedType(String speedType) {
		_speedType = speedType;
	}

	public CreatureSpeeds accessSpeeds() {
		return _speeds;
	}

	/**
	 * @return the way it faces, in degrees
	 */
	public int getFacing() {
		return _facing;
	}

	public void setFacing(int facing) {
		_facing = facing;
	}

	public int getHP() {
		return _hp;
	}

	public void setHP(int hp) {
		_hp = hp;
	}

	public int getHPMax() {
		return _hpMax;
	}

	public void setHPMax(int hpMax) {
		_hpMax = hpMax;
	}

	/**
	 * Temporary hit points take the damage first.
	 */
	public void hurt(int damage) {
		int absorbed = Math.max(0, Math.min(damage, _hpTemp));
		_hpTemp -= absorbed;
		_hp -= damage - absorbed;
	}

	/**
	 * @param beyondMax whether the healing may raise hit points above the maximum
	 */
	public void heal(int healing, boolean beyondMax) {
		_hp = beyondMax ? _hp + healing : Math.max(_hp, Math.min(_hp + healing, _hpMax));
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Never null; "" when the creature has no sheet page of its own.
	 */
	public String getCustomSheetURL() {
		return null == _customSheetURL ? "" : _customSheetURL;
	}

	public void setCustomSheetURL(String customSheetURL) {
		_customSheetURL = customSheetURL;
	}

	public CreatureLabel getTopLabel() {
		return _topLabel;
	}

	public CreatureLabel getBottomLabel() {
		return _bottomLabel;
	}

	public CreatureElementalResistance getER() {
		return _er;
	}

	public void setER(CreatureElementalResistance er) {
		_er = er;
	}

	/**
	 * @param ability an ability's name, such as "Con"
	 * @return its score; 10 when the creature has none set
	 */
	public int getAbilityScore(String ability) {
		return _abilities.getOrDefault(ability, 10);
	}

	public void setAbilityScore(String ability, int score) {
		_abilities.put(ability, score);
	}

	/**
	 * The traits by name.
	 */
	public Map<String, GenericTrait> getTraits() {
		return _traits;
	}

	/**
	 * @return the trait, or null when the creature has none of that name
	 */
	public GenericTrait getTraitByName(String name) {
		return _traits.get(name);
	}

	public CreatureItems getItems() {
		return _items;
	}

	public SpecialAbility.List getSpecialAbilities() {
		return _specialAbilities;
	}

	/**
	 * @return the spells left and a day at the level, in that order; {0, 0} when it has none
	 */
	public int[] getSpells(int level) {
		return _spells.getOrDefault(level, new int[2]).clone();
	}

	public void setSpells(int level, int left, int perDay) {
		_spells.put(level, new int[] { left, perDay });
	}

	/**
	 * Its spells left, cast by no class in particular.
	 */
	public CreatureCapability_SpellCaster getFreeformCasting() {
		return new CreatureCapability_SpellCaster(_spells);
	}

	/**
	 * The effects its equipped traits and items keep on it.
	 */
	public List<AppliedFeatureBehavior> getStashForEquippedEffects() {
		return _stashForEquippedEffects;
	}

	/**
	 * Gives back the spells of every level.
	 */
	public void restSpells() {
		for (int[] spells : _spells.values())
			spells[0] = spells[1];
	}

	public int getDeathSaveSuccesses() {
		return _deathSaveSuccesses;
	}

	public int getDeathSaveFailures() {
		return _deathSaveFailures;
	}

	public void setDeathSaves(int successes, int failures) {
		_deathSaveSuccesses = successes;
		_deathSaveFailures = failures;
	}

	public void resetDeathSaves() {
		setDeathSaves(0, 0);
	}

	public int getAC() {
		return _ac;
	}

	public void setAC(int ac) {
		_ac = ac;
	}

	public CreatureDamageReduction getDR() {
		return _dr;
	}

	public List<CreatureAttack> getAttacks() {
		return _attacks;
	}

	/**
	 * @return the save bonus, such as for "Fort"; 0 when none is set
	 */
	public int getSaveBonus(String save) {
		return _saves.getOrDefault(save, 0);
	}

	public void setSaveBonus(String save, int bonus) {
		_saves.put(save, bonus);
	}

	/**
	 * The skills by name, with their bonuses.
	 */
	public Map<String, Integer> getSkills() {
		return _skills;
	}

	/**
	 * The feature behaviours of its traits, taken from the feature library.
	 */
	public CreatureLocalBehaviors getLocalBehaviorsContainer() {
		return _localBehaviors;
	}

	public CreatureTemplateModifiers getModifiers() {
		return _modifiers;
	}

	/**
	 * Puts back what a copy of the template does not carry: its energy types follow the rules in
	 * force, and the creature's classes get their templates again from the app's class binder (a
	 * class no longer installed keeps none).
	 */
	public void restoreTransientReferences(AbstractApp<?> app) {
		_er.setResistances(_er.getResistances());
		for (GenericCreatureClass c : _classes.accessClasses()) {
			c.assignSpellcasting(getFreeformCasting());
			try {
				c.restoreTransientReferences(app.accessBinder_CreatureClass().accessClass(c.accessName()));
			} catch (CreatureClassNotInstalledException e) {
				c.restoreTransientReferences(null);
			}
		}
	}

	private short _hpTemp;
	private int _hpPrior = 1;
	private boolean _regenerates;
	private int _fastHeal;
	private int _acTouch = 10;
	private int _acFlat = 10;
	/** The scores of the game's custom defences, in its order. */
	private final short[] _customDefense = new short[3];

	public short getHPTemp() {
		return _hpTemp;
	}

	/**
	 * Temporary hit points do not stack: the new ones replace the old.
	 */
	public void applyNewHPTemp(short hpTemp) {
		_hpTemp = hpTemp;
	}

	/**
	 * The hit points before the last change, as the last updatePriorHP found them.
	 */
	public int getPriorHP() {
		return _hpPrior;
	}

	public void updatePriorHP() {
		_hpPrior = _hp;
	}

	/**
	 * Whether it heals by itself each round, at the fast-heal rate.
	 */
	public boolean isRegenerates() {
		return _regenerates;
	}

	public void setRegenerates(boolean regenerates) {
		_regenerates = regenerates;
	}

	public int getFastHeal() {
		return _fastHeal;
	}

	public void setFastHeal(int fastHeal) {
		_fastHeal = fastHeal;
	}

	public int getACTouch() {
		return _acTouch;
	}

	public void setACTouch(int ac) {
		_acTouch = ac;
	}

	public int getACFlat() {
		return _acFlat;
	}

	public void setACFlat(int ac) {
		_acFlat = ac;
	}

	public short[] getCustomDefense() {
		return _customDefense;
	}

	public CreatureFeatureTriggers getFeats() {
		return new CreatureFeatureTriggers(_traits);
	}

	public CreatureFeatureTriggers getCreaturePoolContainer() {
		return new CreatureFeatureTriggers(_traits);
	}

	public CreatureFeatureTriggers getFeatureTriggersManager() {
		return new CreatureFeatureTriggers(_traits);
	}
}
