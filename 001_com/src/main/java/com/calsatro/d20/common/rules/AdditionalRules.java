package com.calsatro.d20.common.rules;

import java.io.Serializable;

/**
 * The judge's house rules that players receive with the game.
 */
public class AdditionalRules implements Serializable {
	private static final long serialVersionUID = 1L;

	private DeathConditionRule _deathCondition = new DeathConditionRule();

	public DeathConditionRule getDeathCondition() {
		return _deathCondition;
	}
}
