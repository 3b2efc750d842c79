/*
 * Wraps one creature in play as a target; the template, UIN and declared name are read from that
 * creature on each call.
 */
package com.calsatro.d20.common.target;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

/**
 * A creature in play as a target.
 */
public class Target_CreatureInPlay extends Target_Abstract {
	private static final long serialVersionUID = 1L;

	private final AbstractCreatureInPlay _target;

	public Target_CreatureInPlay(AbstractCreatureInPlay target) {
		_target = target;
	}

	/**
	 * The creature of the UIN in the game.
	 */
	public Target_CreatureInPlay(long uin, com.calsatro.d20.common.init.GenericInitModel game) {
		// The creature is looked up once, here, and the target keeps that object rather than the
		// UIN.
		this(game.accessCreatureByUIN(uin));
	}

	public AbstractCreatureInPlay accessTarget() {
		return _target;
	}

	public CreatureTemplate getTemplate() {
		return _target.getTemplate();
	}

	public long getUIN() {
		return _target.getUIN();
	}

	@Override
	public String declareName() {
		// The declared name is the creature's current name, read anew each time.
		return _target.getName();
	}
}
