package com.calsatro.d20.dm.map.instrument;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The judge's Mover: moves any creature. Outside initiative a move is done on release; during
 * initiative the path is kept, so the drop bar shows how far the creature has gone this turn.
 */
public final class MapInstrument_DM extends MapInstrument_Default<DMMapModel> {
	private final DM _dm;

	public MapInstrument_DM(DM dm) {
		super(dm.accessMapViewNative());
		_dm = dm;
	}

	@Override
	protected boolean allowMove(AbstractCreatureInPlay creature) {
		return true;
	}

	@Override
	protected void commitMove(List creatures) {
		Set<Long> moved = new HashSet<>();
		for (Object o : creatures) {
			AbstractCreatureInPlay creature = (AbstractCreatureInPlay) o;
			MapObjectMovementModel movement = creature.getMovement();
			movement.addToEndOfPath(creature.getLocation());
			if (!_dm.accessGameNative().isInInit())
				creature.setMovement(null);
			moved.add(creature.getUIN());
		}
		_dm.accessAppliedFeatureBehaviorManager().creaturesMoved();
		_dm.sendGameAndMap(moved);
	}

	/**
	 * Puts the creature back where its move started.
	 */
	@Override
	protected void cancelMove(AbstractCreatureInPlay creature) {
		accessMapView().assignMobLocation(creature, creature.getMovement().accessStartOfPath());
		creature.setMovement(null);
		_dm.sendGameAndMap(null);
	}
}
