package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;

/**
 * A menu, or a part of one, told which creature it is opened on.
 */
public interface CreatureTargetListener {
	void assignTarget(AbstractCreatureInPlay target);
}
