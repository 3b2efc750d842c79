package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;

/**
 * When a creature's hit points mean it is disabled, dying or dead. Above zero it is fine, at zero
 * disabled, below zero dying, and at the death threshold or below dead.
 */
public class DeathConditionRule implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum DeathCondition {
		Alive, Disabled, Dying, Dead
	}

	/**
	 * @return the hit points at or below which the creature is dead: -10
	 */
	protected int resolveDeathThreshold(AbstractApp<?> app, CreatureTemplate template) {
		return -10;
	}

	public DeathCondition resolve(AbstractApp<?> app, int hp, CreatureTemplate template) {
		if (hp > 0)
			return DeathCondition.Alive;
		if (hp <= resolveDeathThreshold(app, template))
			return DeathCondition.Dead;
		return 0 == hp ? DeathCondition.Disabled : DeathCondition.Dying;
	}
}
