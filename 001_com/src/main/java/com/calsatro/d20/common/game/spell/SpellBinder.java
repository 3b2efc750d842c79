package com.calsatro.d20.common.game.spell;

import java.util.Map;
import java.util.TreeMap;

/**
 * The spell names the class lists refer to by number.
 */
public class SpellBinder {
	private final Map<Integer, String> _spells = new TreeMap<>();

	public void addSpell(String name, Integer id) {
		_spells.put(id, name);
	}

	public Map<Integer, String> accessSpells() {
		return _spells;
	}
}
