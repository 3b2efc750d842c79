package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.common.rules.AdditionalRules;

/**
 * The judge's preferences: the shared ones, the house rules and how the map measures.
 */
public class D20PreferencesModel_DM extends D20PreferencesModel {
	public static final String KEY_ADDITIONAL_RULES = "additionalRules";
	public static final String KEY_COUNT_DIAGONAL_AS_EXTRA = "countDiagonalAsExtra";
	public static final String KEY_UNIT_RESOLUTION = "unitResolution";
	/** Whether players' attacks resolve without the judge pressing OK. */
	public static final String KEY_TRUST_PLAYERS = "trustPlayers";
	/** Seconds the judge has to stop a trusted player's damage. */
	public static final String KEY_TRUSTED_PLAYER_DELAY = "trustedPlayerDelay";
	/** Whether players see the numbers the judge rolls. */
	public static final String KEY_SHOW_ROLLS = "showRolls";

	public D20PreferencesModel_DM() {
		assignObject(KEY_ADDITIONAL_RULES, new AdditionalRules());
		assignBoolean(KEY_COUNT_DIAGONAL_AS_EXTRA, true);
		assignObject(KEY_UNIT_RESOLUTION, "2");
		assignBoolean(KEY_TRUST_PLAYERS, false);
		assignObject(KEY_TRUSTED_PLAYER_DELAY, 3);
		assignBoolean(KEY_SHOW_ROLLS, false);
	}

	public boolean arePlayersTrusted() {
		return accessBoolean(KEY_TRUST_PLAYERS);
	}

	public int peekTrustedPlayerDelay() {
		return (Integer) accessObject(KEY_TRUSTED_PLAYER_DELAY);
	}

	public AdditionalRules peekAdditonalRules() {
		return (AdditionalRules) accessObject(KEY_ADDITIONAL_RULES);
	}
}
