package com.calsatro.d20.common.creature.capability;

import java.util.Map;

/**
 * What a creature can cast: its spells left at each level.
 */
public class CreatureCapability_SpellCaster {
	private final Map<Integer, int[]> _spells;

	/**
	 * @param spells per level, the spells left and the spells a day, as the creature keeps them
	 */
	public CreatureCapability_SpellCaster(Map<Integer, int[]> spells) {
		_spells = spells;
	}

	public int countSpellsRemaining(byte level) {
		int[] spells = _spells.get((int) level);
		return null == spells ? 0 : spells[0];
	}
}
