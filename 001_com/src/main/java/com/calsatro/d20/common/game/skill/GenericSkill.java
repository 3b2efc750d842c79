package com.calsatro.d20.common.game.skill;

import com.calsatro.d20.common.dice.D20Check;

/**
 * A skill check: d20 plus the creature's skill bonus.
 */
public class GenericSkill extends D20Check {
	private static final long serialVersionUID = 1L;

	public GenericSkill(String skill, int bonus) {
		super(skill, bonus);
	}
}
