/*
 * Static builders for common game-log tokens and whole entries. Each entry pairs a token list with
 * a category string: "System", "Dice Rolls" or "Creatures". Plain text defaults to scale 1 in the
 * normal colour, small text uses scale 0.8, and creature names and the judge get their own
 * colours.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Arrays;
import java.util.Collections;

/**
 * Builds the common game-log tokens and entries.
 */
public final class GameLogTokenFactory {
	public static final String SYSTEM = "System";

	private GameLogTokenFactory() {
	}

	public static GameLogEntry buildSystemMessage(String message) {
		return new GameLogEntry(Collections.singletonList(new GameLogEntryToken_Text(message, 1f, GameLogColors.SYSTEM)), SYSTEM);
	}

	/**
	 * The judge, by alias.
	 */
	public static GameLogEntryToken buildJudge(String alias) {
		return new GameLogEntryToken_Text(alias, 1f, GameLogColors.JUDGE);
	}

	public static GameLogEntryToken buildText(String text) {
		return buildText(text, GameLogColors.NORMAL);
	}

	public static GameLogEntryToken buildText(String text, GameLogColors color) {
		return new GameLogEntryToken_Text(text, 1f, color);
	}

	public static GameLogEntryToken buildTextSmall(String text) {
		return new GameLogEntryToken_Text(text, 0.8f, GameLogColors.NORMAL);
	}

	/**
	 * A creature, by name.
	 */
	public static GameLogEntryToken buildCtr(AbstractCreatureInPlay creature) {
		return new GameLogEntryToken_Text(creature.getName(), 1f, GameLogColors.CREATURE);
	}

	public static GameLogEntryToken buildComma() {
		return buildText(", ");
	}

	/**
	 * "Orc rolls Ref save against DC 15: 17 (d20 15 +2)."; a hidden roll reaches players without
	 * its details.
	 */
	public static GameLogEntry buildSaveAgainst(AbstractCreatureInPlay creature, int raw, SavingThrow save, int dc, boolean isPublic) {
		// Worked example: raw 15 with modifier +2 gives the highlighted total [17], then the small
		// detail " (d20 15 +2)". With modifier -1, the mod < 0 branch adds only a space, so the
		// minus sign comes from the number: " (d20 15 -1)".
		int mod = save.getModifier();
		// When the roll is not public, the dice token reaches players as "[?]" and the detail
		// token is judge-only, so players see neither the total nor the breakdown.
		return new GameLogEntry(Arrays.asList(buildCtr(creature), buildText(" rolls " + save.getName() + " against DC " + dc + ": "), DiceRolls.d20(raw + mod, creature, isPublic),
				new GameLogEntryToken_Text(" (d20 " + raw + (mod < 0 ? " " : " +") + mod + ")", 0.8f, GameLogColors.NORMAL, !isPublic), buildText(".")), "Dice Rolls");
	}

	public static final class DiceRolls {
		/**
		 * A creature's d20 result, highlighted.
		 */
		public static GameLogEntryToken d20(int result, AbstractCreatureInPlay creature, boolean isPublic) {
			// Always highlighted. isPublic alone decides whether players see the number.
			return new GameLogEntryToken_Dice(result, isPublic, true);
		}
	}

	public static final class Creature {
		/**
		 * "A rests."
		 */
		public static GameLogEntry rests(AbstractCreatureInPlay creature) {
			return new GameLogEntry(Arrays.asList(buildCtr(creature), buildText(" rests.")), "Creatures");
		}
	}
}
