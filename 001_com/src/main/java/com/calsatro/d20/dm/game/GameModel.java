package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.calsatro.d20.dm.map.DMMapModel;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The judge's game: its creatures and applied effects, initiative state, map focus and participants.
 */
public final class GameModel extends AbstractGameModel {
	/** The highest UIN of a creature of the game; the UINs above are for temporary creatures. */
	public static final long MAX_UIN = 999999;

	/**
	 * What a UIN is handed out for. Creature UINs from generateUIN are temporary: above MAX_UIN, so
	 * they never meet the game's own creatures.
	 */
	public enum UINType {
		Creature
	}

	private static final TreeSet<Long> TAKEN_UINS = new TreeSet<>();

	/**
	 * The lowest free UIN from the start, taken until released.
	 */
	private static synchronized long takeUIN(long start) {
		long uin = start;
		while (TAKEN_UINS.contains(uin))
			uin++;
		TAKEN_UINS.add(uin);
		return uin;
	}

	public static long generateUIN(UINType type) {
		return takeUIN(MAX_UIN + 1);
	}

	public static synchronized void releaseUIN(long uin) {
		TAKEN_UINS.remove(uin);
	}

	/**
	 * Creatures and applied feature effects, in initiative order.
	 */
	private final ArrayList<Object> _listActiveCreaturesAndEffects = new ArrayList<>();
	private final ArrayList<CreatureInPlay> _listPassiveCreatures = new ArrayList<>();
	private final D20ParticipantMover _participants = new D20ParticipantMover();
	private GenericCreatureModel _currentCreature;
	private short _currentRound;
	private boolean _isInInit;
	private Point _focus;
	private String[] _customDefense;
	private String _gameSystem;

	@Override
	public ArrayList<Object> getActives() {
		return _listActiveCreaturesAndEffects;
	}

	@Override
	public ArrayList<CreatureInPlay> getActiveCreatures() {
		ArrayList<CreatureInPlay> creatures = new ArrayList<>();
		for (Object active : _listActiveCreaturesAndEffects)
			if (active instanceof CreatureInPlay)
				creatures.add((CreatureInPlay) active);
		return creatures;
	}

	@Override
	public ArrayList<CreatureInPlay> getPassives() {
		return _listPassiveCreatures;
	}

	@Override
	public ArrayList<CreatureInPlay> getAllCreatures() {
		ArrayList<CreatureInPlay> all = getActiveCreatures();
		all.addAll(_listPassiveCreatures);
		return all;
	}

	public boolean isCreatureActive(AbstractCreatureInPlay creature) {
		return _listActiveCreaturesAndEffects.contains(creature);
	}

	/**
	 * Puts a new creature of the template into the game, on the map at the cell, or in limbo
	 * without a map.
	 *
	 * @param uin the UIN it keeps, or null for the next free one at or below MAX_UIN
	 * @param active whether it joins the actives rather than the passives
	 */
	public synchronized CreatureInPlay addCreature(CreatureTemplate template, DMMapModel map, Point cell, Long uin, boolean active) {
		long id = null == uin ? takeUIN(1) : uin;
		synchronized (GameModel.class) {
			TAKEN_UINS.add(id);
		}
		CreatureInPlay creature = new CreatureInPlay(id, template, null, cell);
		if (null == map)
			creature.setInLimbo(true);
		else
			map.addCreature(creature, cell);
		if (active)
			_listActiveCreaturesAndEffects.add(creature);
		else
			_listPassiveCreatures.add(creature);
		notifyPopulationChanged();
		return creature;
	}

	/**
	 * Takes a creature kept on a map from the last run back into the game, among the passives, its
	 * UIN taken.
	 */
	public synchronized void restoreCreature(CreatureInPlay creature) {
		synchronized (GameModel.class) {
			TAKEN_UINS.add(creature.getUIN());
		}
		_listPassiveCreatures.add(creature);
	}

	/**
	 * Takes the creature out of the actives or passives; its UIN stays taken until released.
	 */
	public synchronized void removeCreature(CreatureInPlay creature, boolean notify) {
		_listActiveCreaturesAndEffects.remove(creature);
		_listPassiveCreatures.remove(creature);
		if (null != _currentCreature && _currentCreature.getUIN() == creature.getUIN())
			_currentCreature = null;
		if (notify)
			notifyPopulationChanged();
	}

	@Override
	public synchronized List<AppliedFeatureBehavior> accessAppliedFeatureEffects() {
		List<AppliedFeatureBehavior> effects = new ArrayList<>();
		for (Object active : _listActiveCreaturesAndEffects)
			if (active instanceof AppliedFeatureBehavior)
				effects.add((AppliedFeatureBehavior) active);
		return effects;
	}

	@Override
	public AppliedFeatureBehavior accessAppliedFeatureByInProgressId(String id) {
		for (AppliedFeatureBehavior effect : accessAppliedFeatureEffects())
			if (effect.getFeatureBehaviorId().equals(id))
				return effect;
		return null;
	}

	@Override
	public GenericCreatureModel accessCurrentCreature() {
		return _currentCreature;
	}

	public void assignCurrentCreature(GenericCreatureModel creature) {
		_currentCreature = creature;
	}

	@Override
	public short accessCurrentRound() {
		return _currentRound;
	}

	public void setCurrentRound(short round) {
		_currentRound = round;
	}

	/**
	 * Starts the next round; the round listeners hear of it.
	 */
	public void nextRound() {
		_currentRound++;
		notifyGameRoundChanged();
	}

	@Override
	public boolean isInInit() {
		return _isInInit;
	}

	public void setInInit(boolean isInInit) {
		_isInInit = isInInit;
	}

	public Point getFocus() {
		return null == _focus ? null : new Point(_focus);
	}

	public void setFocus(Point focus) {
		_focus = null == focus ? null : new Point(focus);
	}

	public String[] getCustomDefense() {
		return _customDefense;
	}

	public void setCustomDefense(String[] customDefense) {
		_customDefense = customDefense;
	}

	/**
	 * The live participants; what is put here goes out with the next public game.
	 */
	public D20ParticipantMover accessParticipants() {
		return _participants;
	}

	@Override
	public String accessGameSystem() {
		return _gameSystem;
	}

	@Override
	public void setGameSystem(String rules) {
		_gameSystem = rules;
	}

	/**
	 * The players' copy: creatures become PublicCreatureInPlay, effects go as they are, and the natural
	 * creature order is the UINs of all creatures, actives first. Time and rotation flags are not held
	 * here and go out empty.
	 */
	public synchronized PublicGameModel buildPublicGameModel(String units, boolean countExtra, AdditionalRules additionalRules, Set<Long> creaturesThatJustMoved, String gameSystem) {
		ArrayList<Object> actives = new ArrayList<>();
		ArrayList<PublicCreatureInPlay> passives = new ArrayList<>();
		ArrayList<Long> order = new ArrayList<>();
		PublicCreatureInPlay current = null;

		for (Object active : _listActiveCreaturesAndEffects) {
			if (active instanceof CreatureInPlay && CreatureInPlay.HIDDEN == ((CreatureInPlay) active).getVisibilityMask())
				continue;
			if (active instanceof CreatureInPlay) {
				PublicCreatureInPlay copy = ((CreatureInPlay) active).buildPublicCopy();
				if (null != _currentCreature && _currentCreature.getUIN() == copy.getUIN())
					current = copy;
				order.add(copy.getUIN());
				actives.add(copy);
			} else {
				actives.add(active);
			}
		}
		for (CreatureInPlay passive : _listPassiveCreatures) {
			if (CreatureInPlay.HIDDEN == passive.getVisibilityMask())
				continue;
			order.add(passive.getUIN());
			passives.add(passive.buildPublicCopy());
		}

		D20ParticipantMover participants = new D20ParticipantMover();
		participants.merge(_participants);

		String[] customDefense = null == _customDefense ? null : _customDefense.clone();

		return new PublicGameModel(_isInInit, actives, passives, current, getFocus(), _currentRound, null, customDefense, units, countExtra, participants, false, false, false, order, additionalRules, creaturesThatJustMoved, gameSystem);
	}
}
