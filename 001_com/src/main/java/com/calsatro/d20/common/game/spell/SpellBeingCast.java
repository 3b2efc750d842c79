package com.calsatro.d20.common.game.spell;

import java.io.Serializable;

/**
 * A spell a creature casts, by its level; casting uses one of the creature's spells of that level.
 */
public class SpellBeingCast implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int _level;
	private long _casterUIN;
	private String _creatureClass;

	public SpellBeingCast(int level) {
		_level = level;
	}

	/**
	 * @param creatureClass the class casting it, null for none
	 */
	public SpellBeingCast(int level, long casterUIN, String creatureClass) {
		this(level);
		_casterUIN = casterUIN;
		_creatureClass = creatureClass;
	}

	public int getLevel() {
		return _level;
	}

	/**
	 * The spell as a feature: "spell <level>", of its level.
	 */
	public GenericSpell accessSpell() {
		GenericSpell spell = new GenericSpell("Spell " + _level, (byte) _level);
		spell.setLevel((byte) _level);
		return spell;
	}

	public long accessCasterUIN() {
		return _casterUIN;
	}

	public String accessCreatureClass() {
		return _creatureClass;
	}
}
