/*
 * Lets the player drag only the creatures that the player's user name may act on, and turns each
 * finished or cancelled drag into a move request sent through the PC. The map view it works on
 * comes from the PC's map console. Outside initiative a committed creature's movement is cleared
 * after its request; during initiative it is kept.
 */
package com.calsatro.d20.pc.map;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.pc.PC;

import java.util.List;

/**
 * The player's Mover: moves the creatures the player commands and asks the judge to make the
 * moves.
 */
public final class MapInstrument_PC extends MapInstrument_Default<PublicMapModel> {
	private final PC _pc;

	public MapInstrument_PC(PC pc) {
		super(pc.accessMapConsoleViewNative().accessMapView());
		_pc = pc;
	}

	@Override
	protected boolean allowMove(AbstractCreatureInPlay creature) {
		return creature.isActionable(_pc.accessUsername());
	}

	@Override
	protected void commitMove(List creatures) {
		for (Object o : creatures) {
			AbstractCreatureInPlay creature = (AbstractCreatureInPlay) o;
			// Ends the recorded path at the square where the creature was dropped, so the request
			// carries the whole path up to its final location.
			creature.getMovement().addToEndOfPath(creature.getLocation());
			_pc.requestMove(creature);
			if (!_pc.accessGame().isInInit())
				creature.setMovement(null);
		}
	}

	@Override
	protected void cancelMove(AbstractCreatureInPlay creature) {
		// Puts the creature back at the start of its path before the request, so the judge is sent
		// the restored location rather than the drop point.
		accessMapView().assignMobLocation(creature, creature.getMovement().accessStartOfPath());
		creature.setMovement(null);
		_pc.requestMove(creature);
	}
}
