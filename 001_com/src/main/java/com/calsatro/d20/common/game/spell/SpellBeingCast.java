package com.calsatro.d20.common.game.spell;

import java.io.Serializable;

/**
 * A creature casting a spell as a member of a class.
 */
public class SpellBeingCast implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long _casterUIN;
	private final String _creatureClass;
	private final GenericSpell _spell;

	public SpellBeingCast(long casterUIN, String creatureClass, GenericSpell spell) {
		_casterUIN = casterUIN;
		_creatureClass = creatureClass;
		_spell = spell;
	}

	public long accessCasterUIN() {
		return _casterUIN;
	}

	public String accessCreatureClass() {
		return _creatureClass;
	}

	public GenericSpell accessSpell() {
		return _spell;
	}
}
