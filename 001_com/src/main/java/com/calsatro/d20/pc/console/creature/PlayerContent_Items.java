package com.calsatro.d20.pc.console.creature;

import com.calsatro.d20.common.creature.view.Content_Items;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.pc.PC;

/**
 * The player's list of a creature's items; the judge's creature keeps them, so the player only
 * sees them.
 */
public class PlayerContent_Items extends Content_Items<PC> {
	private static final long serialVersionUID = 1L;

	public PlayerContent_Items(PC pc, AbstractCreatureInPlay creature, long originalUIN) {
		super(pc, creature, originalUIN, false);
	}
}
