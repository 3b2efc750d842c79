package com.calsatro.d20.common.game.spell;

/**
 * No spell of the name is known.
 */
public class SpellNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public SpellNotFoundException(String spellName) {
		super("Spell not found: " + spellName);
	}
}
