package com.calsatro.d20.common.game.spell;

/**
 * A spell could not be built from what was given.
 */
public class SpellMalformedException extends Exception {
	private static final long serialVersionUID = 1L;

	public SpellMalformedException(String message) {
		super(message);
	}
}
