package com.calsatro.d20.common.game.spell;

import java.io.Serializable;

/**
 * A spell a creature casts, by its level; casting uses one of the creature's spells of that level.
 */
public class SpellBeingCast implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int _level;

	public SpellBeingCast(int level) {
		_level = level;
	}

	public int getLevel() {
		return _level;
	}
}
