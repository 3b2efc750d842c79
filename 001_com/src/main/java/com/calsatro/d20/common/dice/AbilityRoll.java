package com.calsatro.d20.common.dice;

/**
 * An ability check: d20 plus the ability's modifier, half the score less 10, rounded down.
 */
public class AbilityRoll extends D20Check {
	private static final long serialVersionUID = 1L;

	public AbilityRoll(String ability, int score) {
		super(ability + " check", Math.floorDiv(score - 10, 2));
	}
}
