/*
 * Holds shared string constants: the "None", "Inert" and "Script" effect markers, two spellings of
 * "All", and a set of keys for handlers, counters and a resolver. FeatureEffect uses EFFECT_NONE
 * and EFFECT_INERT as field defaults and as the values that getFullDescription skips when it
 * builds its text.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

public interface FeatureConstants {
    String EFFECT_NONE = "None";
    String EFFECT_INERT = "Inert";
    String EFFECT_SCRIPT = "Script";
    /**
     * ALL and ALL_UPPER hold the same word in different case, and String.equals tells them apart,
     * so a check must use the spelling that the compared text carries.
     */
    String ALL = "All";
    String ALL_UPPER = "ALL";
    String DAMAGE_HANDLER_KEY = "DAMAGE_HANDLER";
    String RESISTANCE_HANDLER_KEY = "RESISTANCE_HANDLER";
    String ABILITY_SCORE_HANDLER_KEY = "ABILITY_SCORE";
    String STATUS_HANDLER_KEY = "STATUS_HANDLER";
    String ARMOR_CLASS_HANDLER_KEY = "ARMOR_HANDLER";
    String ATTACK_SAVE_HANDLER_KEY = "ATTACK_SAVE_HANDLER";
    String ATTACK_BONUS_HANDLER_KEY = "ATTACK_BONUS_HANDLER";
    String HP_BONUS_HANDLER_KEY = "HP_BONUS_HANDLER";
    String ER_BONUS_HANDLER_KEY = "ER_BONUS_HANDLER";
    String DR_BONUS_HANDLER_KEY = "DR_BONUS_HANDLER";
    String SKILLS_HANDLER_KEY = "SKILLS_HANDLER";
    String SPEED_HANDLER_KEY = "SPEED_HANDLER";
    String SCRIPT_HANDLER_KEY = "SCRIPT_HANDLER";
    String RUN_FEATURE_HANDLER_KEY = "RUN_FEATURE_HANDLER";
    String SAVING_THROW_BONUS_HANDLER_KEY = "SAVING_THROW_BONUS_HANDLER";
    String SPELL_USAGE_COUNTER = "SPELL_COUNTER";
    String ATTACK_EQUIP_HANDLER = "ATTACK_EQUIP";
    String POOL_COUNTER = "POOL_COUNTER";
    String SPECIAL_ABILITY_COUNTER = "SPECIAL_ABILITY_COUNTER";
    String CREATURE_STATE_RESOLVER = "CREATURE_STATE_RESOLVER";
    String SAVING_THROW_HANDLER_KEY = "SAVING_THROW_HANDLER";
    String EFFECT_LOG_HANDLER_KEY = "EFFECT_LOG_HANDLER";
}
