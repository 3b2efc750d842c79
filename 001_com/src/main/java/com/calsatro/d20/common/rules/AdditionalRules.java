/*
 * A serializable bundle of house rules. It holds a death-condition rule, which defaults to a fixed
 * threshold, a power-attack setting, which defaults to Standard, and a game-system name.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;

/**
 * The judge's house rules that players receive with the game.
 */
public class AdditionalRules implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * DeathCondition_Fixed starts at 10, so by default a creature is dead at -10 hit points or
	 * below.
	 */
	private DeathConditionRule _deathCondition = new DeathCondition_Fixed();
	private Rules.PowerAttack _powerAttack = Rules.PowerAttack.Standard;
	/**
	 * Null until it is set; nothing here gives it a default.
	 */
	private String _gameSystem;

	public DeathConditionRule getDeathCondition() {
		return _deathCondition;
	}

	public void setDeathCondition(DeathConditionRule deathCondition) {
		_deathCondition = deathCondition;
	}

	/**
	 * Puts the rule in force in the running game.
	 */
	public void pokeDeathCondition(DeathConditionRule deathCondition) {
		// Here it does no more than set the rule.
		setDeathCondition(deathCondition);
	}

	public Rules.PowerAttack getPowerAttack() {
		return _powerAttack;
	}

	public void setPowerAttack(Rules.PowerAttack powerAttack) {
		_powerAttack = powerAttack;
	}

	public String getGameSystem() {
		return _gameSystem;
	}

	public void setGameSystem(String gameSystem) {
		_gameSystem = gameSystem;
	}
}
