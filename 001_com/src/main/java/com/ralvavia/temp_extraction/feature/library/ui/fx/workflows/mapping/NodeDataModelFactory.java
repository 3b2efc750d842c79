/*
 * Static factory methods turn a feature's model objects (behaviours, effects, saves, attacks,
 * durations, scripts, colours and more) into NodeDataModel instances. Each model is tagged with a
 * NodeDataKeys node type, which picks its skin, and filled with key/value pairs that the node
 * skins read and write back. Several models keep the source object itself beside its shown fields.
 * Choice fields come as an "available" list plus the current value, ready for a combo or
 * check-combo. Shared helpers gather rule lists from the Rules singleton, autocomplete words from
 * the app's script library, and features from its behaviour library; apart from its constant lists
 * the class holds no state.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.MapTemplateNodeFactory;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.AbstractFeatureBehaviorLibraryService;
import com.sengent.common.ObjectLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.AbstractScriptLibraryService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

/**
 * Builds the data model of each kind of flow node from the feature's model objects; the object
 * itself is kept in the model so that the read-back can update it.
 */
public class NodeDataModelFactory {
	/**
	 * Only ruleList writes to this logger, at debug level, when a rule list lookup fails.
	 */
	private static final Logger lg = Logger.getLogger(NodeDataModelFactory.class);

	/**
	 * The duration modes a feature offers.
	 */
	public static final List<String> DURATION_MODES = List.of(FeatureUsage.INSTANT, "rounds", "minutes", "hours", "days", "infinite");
	/**
	 * Offered by featureSavingThrowDataModel as the choices for what a passed save does.
	 */
	public static final List<String> SAVE_RESULTS = List.of("half", "negates");
	public static final List<String> OPERATORS = List.of("+", "-", "*", "/");
	/**
	 * Seed words for autocomplete; they are placed ahead of script names, and the LinkedHashSet
	 * there keeps that order.
	 */
	private static final List<String> DICE = List.of("1d4", "1d6", "1d8", "1d10", "1d12", "1d20", "2d6");

	/**
	 * Only the static methods are used; the class is never instantiated.
	 */
	private NodeDataModelFactory() {
	}

	/**
	 * Stores the behaviour itself under FEATURE_OBJECT_PROPERTY so it can be updated later. Its
	 * name goes under the key that FeatureNodeSkin's name field binds to.
	 */
	public static NodeDataModel buildFeatureDataModel(FeatureBehavior behavior, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.FEATURE_NODE);
		model.addPair(NodeDataKeys.FEATURE_OBJECT_PROPERTY, behavior);
		model.addPair(NodeDataKeys.FEATURE_NAME_PROPERTY, behavior.getName());
		return model;
	}

	/**
	 * Enum-like fields are stored as name strings: trigger and delay through getName, the cancel
	 * condition through name(). The flags are stored as booleans. A null trigger, cancel condition
	 * or delay type throws a NullPointerException here.
	 */
	public static NodeDataModel effectDataModel(FeatureEffect effect, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_NODE);
		model.addPair(NodeDataKeys.EFFECT_OBJECT_PROPERTY, effect);
		model.addPair(NodeDataKeys.EFFECT_TRIGGER_PROPERTY, effect.getTrigger().getName());
		model.addPair(NodeDataKeys.EFFECT_CANCEL_CONDITION_PROPERTY, effect.getCancelCondition().name());
		model.addPair(NodeDataKeys.EFFECT_DELAY_PROPERTY, effect.getDelayType().getName());
		model.addPair(NodeDataKeys.EFFECT_ROLL_PROPERTY, effect.isRollEachTime());
		model.addPair(NodeDataKeys.EFFECT_POSITIVE_PROPERTY, effect.isHealing());
		model.addPair(NodeDataKeys.EFFECT_APPLY_IIMEDIATELY_PROPERTY, effect.isApplyImmediately());
		model.addPair(NodeDataKeys.EFFECT_APPLY_ON_SAVE_PASSED_PROPERTY, effect.isApplyOnSavePassed());
		model.addPair(NodeDataKeys.EFFECT_CANCEL_ON_SAVE_PASSED_PROPERTY, effect.isCancelForTargetIfSaved());
		model.addPair(NodeDataKeys.EFFECT_TARGET_CASTER_PROPERTY, effect.isTargetCaster());
		return model;
	}

	/**
	 * Copies the effect's modify group, target and type exactly as returned, with no conversion.
	 */
	public static NodeDataModel modifyTargetDataModel(FeatureEffect effect, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.MOD_TARGET_NODE);
		model.addPair(NodeDataKeys.MOD_TARGET_GROUP_PROPERTY, effect.getModifyGroup());
		model.addPair(NodeDataKeys.MOD_TARGET_PROPERTY, effect.getModifyTarget());
		model.addPair(NodeDataKeys.MOD_TARGET_TYPE_PROPERTY, effect.getModifyType());
		return model;
	}

	/**
	 * The available save types are the names of every FeatureEffectUseSave constant, in
	 * declaration order. useSave is stored as given, even if it matches none of them.
	 */
	public static NodeDataModel effectSaveTypeDataModel(String useSave, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_SAVE_TYPE_NODE);
		List<String> names = new ArrayList<>();
		for (FeatureEffectUseSave save : FeatureEffectUseSave.values())
			names.add(save.getName());
		model.addPair(NodeDataKeys.EFFECT_AVAILABLE_SAVE_TYPE_PROPERTY, names);
		model.addPair(NodeDataKeys.FEATURE_SAVE_TYPE_PROPERTY, useSave);
		return model;
	}

	/**
	 * The offered statuses are the rules' list and the effect's own, without the "None" marker.
	 */
	public static NodeDataModel effectStatusDataModel(Set<String> statuses, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_STATUS_NODE);
		List<String> selected = new ArrayList<>(statuses);
		// Removes the "None" marker so it is neither checked nor offered; since the input is a
		// Set, there is at most one to remove.
		selected.remove("None");
		// The rules' list comes first, then any of the effect's statuses not already in it, so a
		// status the rules lack still shows as a choice. For example, rules [Blinded, Stunned]
		// with selected [Stunned, Cursed] give [Blinded, Stunned, Cursed].
		Set<String> available = new LinkedHashSet<>(ruleList("Rules.Status.LIST"));
		available.addAll(selected);
		model.addPair(NodeDataKeys.EFFECT_STATUS_AVAILABLE, new ArrayList<>(available));
		model.addPair(NodeDataKeys.EFFECT_STATUS_SELECTED, selected);
		return model;
	}

	/**
	 * Holds only the settings object; EffectMultNodeSkin binds no control to it.
	 */
	public static NodeDataModel effectMultDataModel(EffectMultiplyingSettings settings, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_MULT_NODE);
		model.addPair(NodeDataKeys.EFFECT_MULT_PROPERTY, settings);
		return model;
	}

	public static NodeDataModel mapTemplateDataModel(MapTemplate template, int count, AbstractApp<?> app) {
		// Building is delegated to MapTemplateNodeFactory, which is given the app, the count and
		// the template.
		return new MapTemplateNodeFactory(app, count, template).buildNodeModel();
	}

	/**
	 * The Script object and its script text go under separate keys.
	 */
	public static NodeDataModel scriptDataModel(Script script, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.SCRIPT_NODE);
		model.addPair(NodeDataKeys.SCRIPT_VALUE, script);
		model.addPair(NodeDataKeys.SCRIPT_CONNECTOR, script.getScript());
		return model;
	}

	/**
	 * Offers DURATION_MODES and selects the usage's current mode; DurationNodeSkin's combo binds
	 * to exactly these two keys.
	 */
	public static NodeDataModel durationDataModel(FeatureUsage usage) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.DURATION_NODE);
		model.addPair(NodeDataKeys.DURATION_AVAILABLE_TYPE_PROPERTY, DURATION_MODES);
		model.addPair(NodeDataKeys.DURATION_TYPE_PROPERTY, usage.getDurationMode());
		return model;
	}

	/**
	 * The settings map is a deep copy, since the selector window edits settings in place: only
	 * Save stores the choices.
	 */
	public static NodeDataModel featuresToRunDataModel(FeaturesToRunData data, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.FEATURES_TO_RUN_NODE);
		model.addPair(NodeDataKeys.FEATURES_TO_RUN_AVAILABLE, libraryFeatures(app));
		// Copying into a LinkedHashMap first keeps the source's iteration order in what gets
		// cloned.
		model.addPair(NodeDataKeys.FEATURES_TO_RUN_SELECETD, ObjectLibrary.deepCloneUsingSerialization(new LinkedHashMap<Feature, FeatureToRunSettings>(data.getFeaturesToRun())));
		model.addPair(NodeDataKeys.FEATURES_TO_RUN_FOR_CLONES, data.isRunForRepeatedEffects());
		return model;
	}

	/**
	 * @param which Primary, Secondary or Attack; for Attack the save holder is null
	 */
	public static NodeDataModel featureSavingThrowDataModel(SavingThrowDataHolder save, AttackDataHolder attack, AbstractApp<?> app, String which) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.SAVING_THROW_NODE);
		// A fixed list of three save sources is offered, in the order Primary, Secondary, Attack.
		model.addPair(NodeDataKeys.FEATURE_SAVE_AVAILABLE_TYPES_PROPERTY, List.of(FeatureEffectUseSave.Primary.getName(), FeatureEffectUseSave.Secondary.getName(), FeatureEffectUseSave.Attack.getName()));
		model.addPair(NodeDataKeys.FEATURE_SAVE_TYPE_PROPERTY, which);
		model.addPair(NodeDataKeys.FEATURE_SAVE_RESULT_AVAILABLE_TYPES_PROPERTY, SAVE_RESULTS);
		// The save is offered by its name in the game system; the feature keeps its index.
		List<String> saves = List.of((String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES"));
		model.addPair(NodeDataKeys.FEATURE_SAVE_AVAILABLE_THROW_TYPES_PROPERTY, saves);
		// With a null holder, as for Attack, the throw type and result keys stay unset, so
		// getValue returns null for them.
		if (null != save) {
			// The stored index picks the shown name: index 1 with names [Fortitude, Reflex, Will]
			// shows Reflex. An index outside the array throws.
			model.addPair(NodeDataKeys.FEATURE_SAVE_THROW_TYPE_PROPERTY, saves.get(save.getSaveType()));
			model.addPair(NodeDataKeys.FEATURE_SAVE_RESULT_TYPE_PROPERTY, save.getSaveResult());
		}
		return model;
	}

	public static NodeDataModel attackDataModel(CreatureAttack attack, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.ATTACK_NODE);
		model.addPair(NodeDataKeys.ATTACK_NAME_PROPERTY, attack.getName());
		// To-hit is stored as its toString text, so EmbeddedAttackNodeSkin's text field can edit
		// it.
		model.addPair(NodeDataKeys.ATTACK_TO_HIT_VALUE_PROPERTY, attack.getToHit().toString());
		return model;
	}

	/**
	 * The offered types are the rules' energy list and the damage's own types.
	 */
	public static NodeDataModel attackDamageDataModel(CreatureAttackDamage damage, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.ATTACK_DAMAGE_NODE);
		// Energy types from the rules come first, then any of the damage's own types missing from
		// them; an empty rules list leaves just the damage's types.
		Set<String> available = new LinkedHashSet<>(ruleList("Rules.ER.LIST"));
		available.addAll(damage.getTypes());
		model.addPair(NodeDataKeys.ATTACK_DAMAGE_AVAIL_TYPE_PROP, new ArrayList<>(available));
		// The selection is a new list, separate from the damage's own type collection.
		model.addPair(NodeDataKeys.ATTACK_DAMAGE_TYPE_PROP, new ArrayList<>(damage.getTypes()));
		model.addPair(NodeDataKeys.ATTACK_DAMAGE_DICE_PROP, damage.getEquation().toString());
		// Lets the dice field suggest dice and script names.
		model.addPair(NodeDataKeys.AUTOCOMPLETE_SCRIPTS, autocomplete(app));
		return model;
	}

	public static NodeDataModel logEntryDataModel(String text) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.LOG_ENTRY_NODE);
		model.addPair(NodeDataKeys.LOG_ENTRY_TEXT, text);
		return model;
	}

	public static NodeDataModel descriptionDataModel(String text) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.DESCRIPTION_NODE);
		// The node type key also serves as the key for the text.
		model.addPair(NodeDataKeys.DESCRIPTION_NODE, text);
		return model;
	}

	public static NodeDataModel valueDataModel(String value, AbstractApp<?> app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.VALUE_NODE);
		// As in descriptionDataModel, the node type key holds the value text.
		model.addPair(NodeDataKeys.VALUE_NODE, value);
		model.addPair(NodeDataKeys.AUTOCOMPLETE_SCRIPTS, autocomplete(app));
		return model;
	}

	/**
	 * A model with only its type, for nodes that carry no values.
	 */
	public static NodeDataModel emptyDataModel(String type) {
		return new NodeDataModel(type);
	}

	public static NodeDataModel colorDataModel(Color color) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.COLOR_NODE);
		// Stored as a JavaFX Color, which ColorNodeSkin casts back for its picker.
		model.addPair(NodeDataKeys.COLOR_PROPERTY, color);
		return model;
	}

	/**
	 * Dice and the script library's script names, for expression fields.
	 */
	private static Set<String> autocomplete(AbstractApp<?> app) {
		// Dice come first, then script names in library order, with duplicates collapsed. With no
		// script library the set holds just the dice.
		Set<String> words = new LinkedHashSet<>(DICE);
		AbstractScriptLibraryService scripts = app.accessScriptLibrary();
		if (null != scripts)
			for (Script script : scripts.getScripts())
				words.add(script.getName());
		return words;
	}

	/**
	 * The features of the behaviours in the app's feature library.
	 */
	private static List<Feature> libraryFeatures(AbstractApp<?> app) {
		// Behaviours without a feature are skipped. A feature shared by several behaviours is
		// listed once, found by equals through contains, so the scan grows quadratically with the
		// library size.
		List<Feature> features = new ArrayList<>();
		AbstractFeatureBehaviorLibraryService library = app.accessFeatureBehaviorLibrary();
		if (null != library)
			for (FeatureBehavior behavior : library.getFeatureBehaviorList())
				if (null != behavior.getFeature() && !features.contains(behavior.getFeature()))
					features.add(behavior.getFeature());
		return features;
	}

	/**
	 * A list the game system's rules name, empty when they name none.
	 */
	@SuppressWarnings("unchecked")
	private static Collection<String> ruleList(String name) {
		try {
			// The cast to Collection is checked at runtime, so a value that is not a Collection
			// fails with a ClassCastException. That exception is caught below, like any other
			// runtime failure of the lookup.
			return (Collection<String>) Rules.getInstance().getFieldValue(name);
		} catch (RuntimeException e) {
			lg.debug("No rule list " + name + ": " + e.getMessage());
			// Returning an empty list lets callers carry on with only the effect's or damage's own
			// items.
			return new ArrayList<>();
		}
	}
}
