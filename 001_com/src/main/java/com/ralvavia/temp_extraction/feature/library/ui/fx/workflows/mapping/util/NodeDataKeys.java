/*
 * Holds the string keys shared by the workflow node editor: node type names, connector names and
 * the property names under which a NodeDataModel stores its pairs. MapTemplateNodeFactory, for
 * example, uses MAP_TEMPLATE_NODE and the MAP_TEMPLATE_* keys. As interface fields these are
 * implicitly public static final compile-time constants, so their text is inlined into the classes
 * that use them. Changing a value therefore needs those classes recompiled. Two constants with
 * equal text cannot be told apart by code that compares the strings.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util;

/**
 * MapTemplateNodeFactory refers to these as NodeDataKeys.X rather than implementing the interface.
 */
public interface NodeDataKeys {
    String DEFAULT_TYPE = "default";

    ////////////////NODES//////////////////////////////////////////////////////////////////////////////////////////////
    String FEATURE_NODE = "Feature";
    /**
     * EFFECT_NODE, IMAGE_NODE and VALUE_NODE carry the same text as EFFECT_CONNECTOR,
     * IMAGE_CONNECTOR and VALUE_CONNECTOR, so the string alone does not tell a node from a
     * connector.
     */
    String EFFECT_NODE = "Effect";
    /**
     * MapTemplateNodeFactory passes this type to the NodeDataModel constructor, and the model
     * keeps it even when no template is given.
     */
    String MAP_TEMPLATE_NODE = "Map Template";
    String DICE_NODE = "Dice";
    String SAVING_THROW_NODE = "Save / Attack";
    String ATTACK_NODE = "Creature Attack";
    String ATTACK_DAMAGE_NODE = "Attack damage";
    String DURATION_NODE = "Duration";
    String MOD_TARGET_NODE = "Modify Target";
    /**
     * This one sits among the node names but uses the lower-case underscore style of the property
     * keys.
     */
    String MOD_TARGET_VALUE = "mod_target_value";
    String LOG_ENTRY_NODE = "Log Entry";
    String DESCRIPTION_NODE = "Description";
    String USE_TYPE = "Usage Type";
    String FEATURE_TYPE = "Feature Type";
    String CASTER_NODE = "Creature caster";
    String SCRIPT_NODE = "Execute Script";
    String FEATURES_TO_RUN_NODE = "Features to run";
    String IMAGE_NODE = "Image";
    String VALUE_NODE = "Value";
    String COLOR_NODE = "Color";
    String OPERATOR_NODE = "Operator";

    ////////////////////CONNECTORS//////////////////////////////////////////////////////////////////////////////////
    String EFFECT_CONNECTOR = "Effect";
    String IMAGE_CONNECTOR = "Image";
    String VALUE_CONNECTOR = "Value";

    ////////////////AUTOCOMPLETE///////////////////////////////////////////////////////////////////
    String AUTOCOMPLETE_SCRIPTS = "SCRIPTS_AUTOCOMPLETE";

    //////////////////////FEATURES TO RUN/////////////////////////////////////////////////////////////////////
    String FEATURES_TO_RUN_AVAILABLE = "avail_features_to_run";
    String FEATURES_TO_RUN_SELECETD = "selected_features_to_run";
    String FEATURES_TO_RUN_FOR_CLONES = "features_to_run_cloned_effect";

    ////////////////////////SCRIPT NODE//////////////////////////////////////////////////////
    String SCRIPT_CONNECTOR = "script_connector";
    String SCRIPT_VALUE = "script_value";

    ////////////////APP LINK///////////////////////////////////////////////////////////
    String APP = "app_link_to_access_libs";

    ////////////////LOG ENTRY////////////////////////////////////////////////
    String LOG_ENTRY_TEXT = "log_entry_text";

    ///////////////////MAP TEMPLATE NODE/////////////////////////////////////////////

    String MAP_TEMPLATE_MODE_PROPERTY = "map_template_mode";
    String MAP_AVAILABLE_TYPE_PROPERTY = "map_available_template_mode";
    /**
     * MAP_TEMPLATE_MODE_PROPERTY holds one entry of the mode-name array, the one picked by the
     * template's mode, while this key holds the whole array.
     */
    String MAP_TEMPLATE_AVAILABLE_MODES_PROPERTY = "map_template_available_types";
    /**
     * The factory stores a HashMap here from mode name to an Object[] of size choices. These are
     * ValueWithUnit values 1..max for Burst, Line, Cone and Box, and step-spaced square values for
     * the two square kinds.
     */
    String MAP_TEMPLATE_AVAILABLE_SIZE_MAP_PROPERTY = "map_template_available_size";
    /**
     * SIZE gets a SquareBurstValue, SquareBlastValue or ValueWithUnit, depending on mode.
     * SIZE_ADDITIONAL is set only for non-square modes: from the vector's y for Box, or from the
     * template width otherwise.
     */
    String MAP_TEMPLATE_SIZE_PROPERTY = "map_template_size";
    String MAP_TEMPLATE_SIZE_ADDITIONAL_PROPERTY = "map_template_size_additional";
    /**
     * VISIBLE and USE_DURATION hold the template's boolean flags as read when the model is built.
     */
    String MAP_TEMPLATE_VISIBLE_PROPERTY = "map_template_visible";
    String MAP_TEMPLATE_USE_DURATION_PROPERTY = "map_template_use_duration";
    /**
     * Holds the counter given to the factory constructor.
     */
    String MAP_TEMPLATE_COUNT_PROPERTY = "map_template_count";

    ///////////////////////FEATURE NODE/////////////////////////////////////////////////////////
    String FEATURE_AVAILABLE_TYPES_PROPERTY = "effect_available_triggers";
    String FEATURE_TYPE_PROPERTY = "feature_type_property";
    String FEATURE_NAME_PROPERTY = "feature_name";
    String FEATURE_PUBLISHER_PROPERTY = "feature_publisher";
    String FEATURE_OBJECT_PROPERTY = "feature_object";
    String FEATURE_LEVEL_CONNECTOR = "feature_level_connector";
    String EFFECT_SAVE_TYPE_NODE = "Save Type";
    String FEATURE_COST_PROPERTY = "feature_cost";
    String FEATURE_LEVEL_PROPERTY = "feature_level";
    String FEATURE_ACTIONWORD_PROPERTY = "feature_action_word";
    String FEATURE_LOG_ENTRY_PROPERTY = "feature_log_entry";

    ///////////////EFFECT NODE//////////////////////////////////////////////////////////
    String EFFECT_AVAILABLE_TRIGGER_PROPERTY = "effect_available_triggers";
    String EFFECT_AVAILABLE_ROLL_PROPERTY = "effect_available_rolls";
    String EFFECT_TRIGGER_PROPERTY = "effect_trigger";
    String EFFECT_ROLL_PROPERTY = "effect_roll";
    String EFFECT_OBJECT_PROPERTY = "effect_object";
    String EFFECT_POSITIVE_PROPERTY = "effect_positive";
    String EFFECT_APPLY_IIMEDIATELY_PROPERTY = "effect_apply_immediately";
    String EFFECT_APPLY_ON_SAVE_PASSED_PROPERTY = "effect_apply_on_save_passed";
    String EFFECT_TARGET_CASTER_PROPERTY = "effect_target_caster";
    String EFFECT_CANCEL_ON_SAVE_PASSED_PROPERTY = "effect_cancel_on_save_passed";
    String EFFECT_AVAIL_DELAY_PROPERTY = "effect_avail_delay";
    String EFFECT_DELAY_PROPERTY = "effect_delay";
    String EFFECT_AVAIL_CANCEL_CONDITION_PROPERTY = "effect_avail_cancel_condition";
    String EFFECT_CANCEL_CONDITION_PROPERTY = "effect_cancel_condition";

    //////////////EFFECT MULT NODE/////////////////////////////////////////////////////
    String EFFECT_MULT_NODE = "Multiply Effect";
    String EFFECT_MULT_AVAILABLE_CLASSES_PROPERTY = "effect_mult_available_classes";
    String EFFECT_MULT_SELECTED_CLASS_PROPERTY = "effect_mult_class";
    String EFFECT_MULT_PROPERTY = "effect_mult";
    String EFFECT_MULT_USE_FEATURE_LEVEL_PROPERTY = "effect_mult_use_feature_level";
    String EFFECT_MULT_AVAILABLE_APPLY_TYPE = "effect_mult_available_apply_type";
    String EFFECT_MULT_APPLY_TYPE = "effect_mult_apply_type";
    String EFFECT_MULT_STACK_LEVELS = "effect_mult_stack_levels";
    String EFFECT_MULT_APPLY_AT_LEVEL_MAX = "effect_mult_level_max";
    String EFFECT_MULT_APPLY_AT_LEVEL_SELECTED = "effect_mult_level_selected";

    ////////////////EFFECT STATUS NODE/////////////////////////////////////////////
    String EFFECT_STATUS_NODE = "Status";
    String EFFECT_STATUS_SELECTED = "efffect_status_selected";
    String EFFECT_STATUS_AVAILABLE = "efffect_status_available";

    ///////////////SAVE TO HIT NODE///////////////////////////////////////
    String FEATURE_SAVE_AVAILABLE_TYPES_PROPERTY = "save_available_types";
    String FEATURE_SAVE_TYPE_PROPERTY = "save_type";
    String FEATURE_SAVE_AVAILABLE_THROW_TYPES_PROPERTY = "save_throw_available_types";
    String FEATURE_SAVE_THROW_TYPE_PROPERTY = "save_throw_type";
    String FEATURE_SAVE_RESULT_AVAILABLE_TYPES_PROPERTY = "save_result_available_types";
    String FEATURE_SAVE_RESULT_TYPE_PROPERTY = "save_result_type";
    String FEATURE_SAVE_DC_PROPERTY = "save_dc_value_property";


    /////////////////ATTACK NODE////////////////////////////////////////////////
    String FEATURE_ATTACK_AVAILABLE_ATTACK_TYPES = "save_available_attacks";
    String FEATURE_ATTACK_SELECTED_ATTACK_TYPE = "save_selected_attack";
    String ATTACK_NAME_PROPERTY = "attack_name_prop";
    String ATTACK_TO_HIT_VALUE_PROPERTY = "attack_to_hit_val_prop";
    String ATTACK_CRIT_THREAT_PROPERTY = "attack_crit_threat_prop";
    String ATTACK_CRIT_THREAT_AVAIL_PROPERTY = "attack_crit_threat_avail_prop";
    String ATTACK_CRIT_MULT_PROPERTY = "attack_crit_mult_prop";
    String ATTACK_CRIT_MULT_AVAIL_PROPERTY = "attack_crit_mult_avail_prop";
    String ATTACK_TO_HIT_TYPE_PROPERTY = "attack_to_hit_type_prop";
    String ATTACK_DAMAGE_LIST_PROPERTY = "attack_dmg_lis_prop";
    String ATTACK_TO_DAMAGE_TYPE_PROPERTY = "attack_to_dmg_type_prop";
    String ATTACK_TO_HIT_TO_DAMAGE_AVAIL_TYPES_PROPERTY = "attack_to_dmg_to_hit_avail_prop";
    /**
     * The constant name and its text differ here, so a search needs to cover both when tracing
     * where the key is used.
     */
    String ATTACK_CASCADE_PROPERTY = "attack_type_prop";
    String ATTACK_AVAIL_CASCADE_PROPERTY = "attack_avail_type_prop";
    String ATTACK_VS_DEFENCE_PROPERTY = "attack_vs_defence_prop";
    String ATTACK_AVAILT_VS_DEFENCE_PROPERTY = "attack_avail_vs_defence_prop";
    String ATTACK_STYLE_PROPERTY = "attack_hand_type_prop";
    String ATTACK_AVAIL_STYLE_PROPERTY = "attack_avail_hand_type_prop";
    String ATTACK_DAMAGE_OBJECT_PROP = "attack_damage_object";
    String ATTACK_DAMAGE_DICE_PROP = "attack_damage_dice";
    String ATTACK_DAMAGE_TYPE_PROP = "attack_damage_type";
    String ATTACK_DAMAGE_AVAIL_TYPE_PROP = "attack_damage_avail_type";


    ////////////DURATION NODE////////////////////////////
    String DURATION_AVAILABLE_TYPE_PROPERTY= "duration_available_types";
    String DURATION_TYPE_PROPERTY = "duration_type";
    String DURATION_VALUE_PROPERTY = "duration_value";

    ///////////MOD TARGET NODE////////////////////////////
    String MOD_TARGET_PROPERTY = "mod_target_property";
    String MOD_TARGET_AVAILABLE_TYPES_PROPERTY = "mod_target_available_types";
    String MOD_TARGET_TYPE_PROPERTY = "mod_target_type";
    String MOD_TARGET_GROUP_PROPERTY = "mod_target_group";
    String MOD_TARGET_AVAILABLE_GROUPS_TO_TARGETS = "mod_target_avail_groups_to_targets";


    ///////////COLOR PROPERTY/////////////////////
    String COLOR_PROPERTY = "Color";


    ///////////EFFECT DELIVERABLE NODE////////////
    String EFFECT_AVAILABLE_SAVE_TYPE_PROPERTY = "effect_available_save_type_property";


    ///////////OPERATOR NODE///////////////////////////////////////////////////////////////////////////////////
    String OPERATOR_SELECTED_PROPERTY = "operator_selected_property";
    String OPERATOR_CHILD_RESULT_ARRAY_PROPERTY = "operator_child_result_array_property";


    /////////DICE NODE//////////////////////////////////////////////////////////////////////////////////
    String DICE_PROPERTY = "DICE_EQUATION_PROPERTY";
}
