/*
 * Holds a serializable game state: the actives list (creatures mixed with applied feature
 * effects), the passive creatures, the current creature, the round, a focus point, display flags
 * and rule settings, mostly stored as given. Creature queries filter the actives by type, and the
 * base class builds lookup and navigation on top of them. mimic takes another model's state but
 * keeps each creature's in-progress movement when the incoming creature is on the same map at the
 * start of that path, then fires a population change. mimic does not copy units, the count-extra
 * flag, participants, the game system or the set of creatures that just moved.
 */
package com.calsatro.d20.common.game;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.sengent.common.logging.LoggingManager;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PublicGameModel extends AbstractGameModel implements Serializable {

	private static final long serialVersionUID = 209685886847843996L;

	/**
	 * A mixed list of creatures and AppliedFeatureBehavior entries; the long constructor and mimic
	 * store the given list itself, not a copy.
	 */
	private ArrayList _listActiveCreaturesAndEffects;

	private ArrayList _listPassiveCreatures;

	private GenericCreatureModel _currentCreature;

	private Point _focus;

	private short _currentRound;

	private boolean _isInInit;

	private String _time;

	private String[] _customDefense;

	private String _units;

	private String _gameSystem;

	private boolean _countExtra;

	private D20ParticipantMover _participants;

	private boolean _showRotatedPic;

	private boolean _showRotatedArrow;

	private boolean _isRotateInverted;

	/**
	 * An empty list after the no-arg constructor; otherwise whatever list was passed in.
	 */
	private List<Long> _naturalCreatureOrder;

	private AdditionalRules _additionalRules;

	/**
	 * Left null by the no-arg constructor; restore treats null as nothing to ignore.
	 */
	private Set<Long> _creaturesThatJustMoved;

	public PublicGameModel() {
		_listActiveCreaturesAndEffects = new ArrayList();
		_listPassiveCreatures = new ArrayList();
		_naturalCreatureOrder = Collections.emptyList();
	}

	public PublicGameModel(boolean isInInit, ArrayList actives, ArrayList passives, GenericCreatureModel current, Point focus, short currentRound, String time, String[] customDefense, String units, boolean countExtra, D20ParticipantMover participants, boolean showRotatedPic, boolean showRotatedArrow, boolean isRotateInverted, List<Long> naturalCreatureOrder, AdditionalRules additionalRules, Set<Long> creaturesThatJustMoved, String gameSystem) {
		_isInInit = isInInit;
		_listActiveCreaturesAndEffects = actives;
		_listPassiveCreatures = passives;
		// The current creature is kept only while in initiative and is null otherwise.
		_currentCreature = isInInit ? current : null;
		_focus = focus;
		_currentRound = currentRound;
		_time = time;
		_customDefense = customDefense;
		_units = units;
		_countExtra = countExtra;
		_participants = participants;
		_showRotatedPic = showRotatedPic;
		_showRotatedArrow = showRotatedArrow;
		_isRotateInverted = isRotateInverted;
		_naturalCreatureOrder = naturalCreatureOrder;
		_additionalRules = additionalRules;
		_creaturesThatJustMoved = creaturesThatJustMoved;
		_gameSystem = gameSystem;
	}

	@Override
	public synchronized List<AppliedFeatureBehavior> accessAppliedFeatureEffects() {
		List<AppliedFeatureBehavior> effects = new ArrayList<>();
		for (Object o : _listActiveCreaturesAndEffects) {
			if(o instanceof AppliedFeatureBehavior)
				effects.add((AppliedFeatureBehavior)o);
		}
		return effects;
	}

	@Override
	public AppliedFeatureBehavior accessAppliedFeatureByInProgressId(String id) {
		// Returns the first effect whose id equals the argument, or null when none does.
		return accessAppliedFeatureEffects().stream()
				.filter(appliedFeatureBehavior -> appliedFeatureBehavior.getFeatureBehaviorId().equals(id))
				.findFirst().orElse(null);
	}

	public Set<Long> getCreaturesThatJustMoved() {
		return _creaturesThatJustMoved;
	}

	public List<Long> getNaturalCreatureOrder() {
		return _naturalCreatureOrder;
	}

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

	public String accessUnits() {
		return _units;
	}

	public boolean accessCountExtra() {
		return _countExtra;
	}

	public String[] getCustomDefense() {
		return _customDefense;
	}


	public final String accessTime() {
		return _time;
	}

	@Override
	public boolean isInInit() {
		return _isInInit;
	}


	@Override
	public short accessCurrentRound() {
		return _currentRound;
	}

	@Override
	public ArrayList getActives() {
		return _listActiveCreaturesAndEffects;
	}

	@Override
	public ArrayList getPassives() {
		return _listPassiveCreatures;
	}

	@Override
	public ArrayList getAllCreatures() {
		ArrayList all = new ArrayList();
		// Active creatures come first, then every passive entry, which is added without type
		// filtering.
		all.addAll(getActiveCreatures());
		all.addAll(_listPassiveCreatures);


		return all;
	}

	@Override
	public ArrayList getActiveCreatures() {
		ArrayList actives = new ArrayList();

		for (Iterator i = getActives().iterator(); i.hasNext(); ) {
			Object active = i.next();
			// Only PublicCreatureInPlay entries count as active creatures; effects and any other
			// types are dropped.
			if (active instanceof PublicCreatureInPlay)
				actives.add(active);
		}

		return actives;
	}

	public Point getFocus() {
		if (_focus == null) return null;
		// Returns a copy, so changing the returned point does not move the stored focus; setFocus
		// also stores a copy.
		return new Point(_focus);
	}

	public void setFocus(Point focus) {
		if (focus == null) _focus = null;
		else _focus = new Point(focus);
	}

	@Override
	public GenericCreatureModel accessCurrentCreature() {
		return _currentCreature;
	}

	public boolean isShowRotatedPic() {
		return _showRotatedPic;
	}

	public boolean isShowRotatedArrow() {
		return _showRotatedArrow;
	}

	public boolean isRotateInverted() {
		return _isRotateInverted;
	}

	public AdditionalRules getAdditionalRules() {
		return _additionalRules;
	}

	/**
	 * A snapshot of one creature's movement model, map UIN and location, taken before mimic swaps
	 * in the new lists.
	 */
	private static class MoveMemory {
		private final MapObjectMovementModel _model;

		private final Long _mapUIN;

		private final Point _location;

		private MoveMemory(MapObjectMovementModel model, AbstractCreatureInPlay ctr) {
			_model = model;
			_mapUIN = ctr.getMapUIN();
			_location = new Point(ctr.getLocation());
		}
	}

	/**
	 * Only creatures with a movement are recorded, keyed by UIN; a later entry with the same UIN
	 * replaces an earlier one.
	 */
	private static void remember(Map<Long, MoveMemory> memory, Collection<?> items) {
		for (Object item : items) {
			if (item instanceof AbstractCreatureInPlay) {
				AbstractCreatureInPlay ctr = (AbstractCreatureInPlay) item;

				MapObjectMovementModel movement = ctr.getMovement();
				if (null != movement) {
					memory.put(ctr.getUIN(), new MoveMemory(movement, ctr));
					LoggingManager.debug(PublicGameModel.class, "Remembered movement for: " + ctr + "; " + ctr.getMovement());
				}
			}
		}
	}

	private static void restore(Map<Long, MoveMemory> memory, Collection<?> items, Set<Long> ignoredCreatures) {
		for (Object item : items) {
			if (item instanceof AbstractCreatureInPlay) {
				AbstractCreatureInPlay ctr = (AbstractCreatureInPlay) item;
				Long UIN = ctr.getUIN();

				// Creatures listed as having just moved keep the incoming state exactly as
				// received.
				if (null != ignoredCreatures && ignoredCreatures.contains(UIN)) {
					LoggingManager.debug(PublicGameModel.class, "Ignoring: " + ctr);
					continue;
				}

				MoveMemory ctrMemory = memory.get(UIN);
				if (null != ctrMemory) {
					// Restores only when the creature is on the same map and stands at the
					// remembered path's start; for example, a path starting at (2,3) with the
					// creature now at (2,3) restores the old location and a copy of the movement.
					if (ctrMemory._mapUIN.equals(ctr.getMapUIN())) {
						if (ctr.getLocation().equals(ctrMemory._model.accessStartOfPath())) {
							ctr.setLocation(ctrMemory._location);
							ctr.setMovement(ctrMemory._model.copyTo(ctr));
							LoggingManager.debug(PublicGameModel.class, "Restored movement for: " + ctr + "; " + ctr.getMovement());
						}
					}
				}
			}
		}
	}

	public void mimic(PublicGameModel other) {
		Map<Long, MoveMemory> memory = new HashMap<>();

		// The memory must be taken from the current lists before they are replaced below.
		remember(memory, _listActiveCreaturesAndEffects);
		remember(memory, _listPassiveCreatures);

		// The lists are shared with other, not copied, so restore below changes creatures that
		// other's lists also hold.
		_listActiveCreaturesAndEffects = other._listActiveCreaturesAndEffects;
		_listPassiveCreatures = other._listPassiveCreatures;

		Set<Long> justMoved = other.getCreaturesThatJustMoved();
		restore(memory, _listActiveCreaturesAndEffects, justMoved);
		restore(memory, _listPassiveCreatures, justMoved);

		_currentRound = other._currentRound;
		_currentCreature = other._currentCreature;

		// The focus is shared by reference here, unlike setFocus, which copies it.
		_focus = other._focus;
		_isInInit = other._isInInit;
		_time = other._time;
		_customDefense = other._customDefense;
		_showRotatedPic = other._showRotatedPic;
		_showRotatedArrow = other._showRotatedArrow;
		_isRotateInverted = other._isRotateInverted;
		_naturalCreatureOrder = other._naturalCreatureOrder;
		_additionalRules = other._additionalRules;

		// Fires only when notifications are not suppressed and at least one model listener has
		// been added.
		notifyPopulationChanged();
	}
}
