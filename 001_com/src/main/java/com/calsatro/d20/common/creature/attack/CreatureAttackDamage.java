package com.calsatro.d20.common.creature.attack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of an attack's damage: its dice, such as "2d6+3", and its qualities, such as "fire".
 */
public class CreatureAttackDamage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _dice;
	private final ArrayList<String> _qualities = new ArrayList<>();

	public CreatureAttackDamage(String dice, String... qualities) {
		_dice = dice;
		for (String q : qualities)
			_qualities.add(q);
	}

	public String getDice() {
		return _dice;
	}

	public List<String> getAttackQualities() {
		return _qualities;
	}

	public boolean hasQuality(String quality) {
		return _qualities.contains(quality);
	}
}
