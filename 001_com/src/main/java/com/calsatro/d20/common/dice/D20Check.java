/*
 * Holds a named modifier and rolls it: d20() draws the die, and roll adds the modifier and builds
 * a game-log entry naming the creature, the total and the breakdown.
 */
package com.calsatro.d20.common.dice;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A d20 roll plus a modifier, such as a save, an ability check or a skill.
 */
public class D20Check implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _name;
	private final int _modifier;

	public D20Check(String name, int modifier) {
		_name = name;
		_modifier = modifier;
	}

	public String getName() {
		return _name;
	}

	public int getModifier() {
		return _modifier;
	}

	public static int d20() {
		// nextInt's upper bound is exclusive, so this yields 1 through 20.
		return ThreadLocalRandom.current().nextInt(1, 21);
	}

	/**
	 * Rolls for the creature: "Orc rolls Fort: 17 (d20 15 +2)."
	 */
	public GameLogEntry roll(AbstractCreatureInPlay creature) {
		int die = d20();
		// A negative modifier already prints its own minus sign, so only zero and above get a
		// plus: 2 gives " +2", -1 gives " -1".
		String mod = (_modifier < 0 ? " " : " +") + _modifier;
		return new GameLogEntry(Arrays.asList(GameLogTokenFactory.buildCtr(creature), GameLogTokenFactory.buildText(" rolls " + _name + ": "),
				GameLogTokenFactory.DiceRolls.d20(die + _modifier, creature, true), GameLogTokenFactory.buildTextSmall(" (d20 " + die + mod + ")"), GameLogTokenFactory.buildText(".")), "Rolls");
	}
}
