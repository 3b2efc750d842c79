package com.calsatro.d20.common.game.spell;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;

/**
 * A spell of a level, known by its lower-case name; spells order by level, then name.
 */
public class GenericSpell extends Feature implements Comparable<GenericSpell> {
	private static final long serialVersionUID = 1L;

	private final byte _level;

	/**
	 * For the feature library, which builds features by class.
	 */
	public GenericSpell() {
		_level = 0;
	}

	public GenericSpell(String name, byte level) {
		super(name.toLowerCase());
		_level = level;
	}

	public String accessName() {
		return getFeatureName();
	}

	public byte accessLevel() {
		return _level;
	}

	@Override
	public String getFeatureType() {
		return "Spell";
	}

	@Override
	public int compareTo(GenericSpell o) {
		int byLevel = Byte.compare(_level, o._level);
		return byLevel != 0 ? byLevel : accessName().compareTo(o.accessName());
	}

	@Override
	public String toString() {
		return accessName();
	}
}
