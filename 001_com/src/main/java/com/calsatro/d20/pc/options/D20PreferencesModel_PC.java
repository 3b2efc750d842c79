package com.calsatro.d20.pc.options;

import com.calsatro.d20.common.options.D20PreferencesModel;

/**
 * The player's preferences; the rules of play come from the judge.
 */
public class D20PreferencesModel_PC extends D20PreferencesModel {
}
