package com.calsatro.d20.common.game.spell;

/**
 * Told when a spell in a table is clicked.
 */
public interface SpellActivationListener {
	void recognizeSpellActivated(GenericSpell spell);
}
