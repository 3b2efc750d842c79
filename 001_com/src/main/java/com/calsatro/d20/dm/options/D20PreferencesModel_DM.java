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

	public D20PreferencesModel_DM() {
		assignObject(KEY_ADDITIONAL_RULES, new AdditionalRules());
		assignBoolean(KEY_COUNT_DIAGONAL_AS_EXTRA, true);
		assignObject(KEY_UNIT_RESOLUTION, "2");
	}

	public AdditionalRules peekAdditonalRules() {
		return (AdditionalRules) accessObject(KEY_ADDITIONAL_RULES);
	}
}
