/*
 * Rebuilds feature model objects from a node diagram. Every node carries a NodeDataModel whose
 * type and values are read by key, and children follows one named output connector to the nodes it
 * feeds. readFeature starts at the feature node and fills the behaviour's usage, saves, effects,
 * attacks, log and description, calling readEffect for each effect node. readEffect does the same
 * for one effect's target, save, multiplier, texts, script, statuses and features to run. Blank
 * values fall back to fixed defaults through readValue.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.calsatro.d20.common.console.SquareBurstValue;
import com.calsatro.d20.common.console.ValueWithUnit;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureConstants;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerCancelCondition;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateCount;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.mesamundi.jfx.JFXColor;

import eu.mihosoft.vrl.workflow.Connection;
import eu.mihosoft.vrl.workflow.Connections;
import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.paint.Color;

/**
 * Reads a flow back into the feature behaviour or effect it was written from: each node's data
 * goes into its model object, and what hangs off a connector becomes that part of the model.
 * Parts with no node are cleared.
 */
public class FlowDiagramReader {
	private final VFlow _flow;

	public FlowDiagramReader(VFlow flow) {
		_flow = flow;
	}

	/**
	 * The first node of the type, or null.
	 */
	public VNode findNode(String type) {
		// Nodes are scanned in the flow's own order; a null type argument throws rather than
		// matching.
		for (VNode node : _flow.getNodes())
			if (type.equals(data(node).getType()))
				return node;
		return null;
	}

	public void readFeature(FeatureBehavior behavior) {
		// The flow must hold a feature node: with none, data(null) throws a NullPointerException
		// on the next line.
		VNode feature = findNode(NodeDataKeys.FEATURE_NODE);
		behavior.setName(data(feature).getValueAsString(NodeDataKeys.FEATURE_NAME_PROPERTY));
		FeatureUsage usage = behavior.getFeatureUsage();

		List<MapTemplateCount> templates = new ArrayList<>();
		for (VNode node : children(feature, NodeDataKeys.MAP_TEMPLATE_NODE))
			templates.add(readTemplate(node));
		// With no template node the usage gets no template holder rather than an empty one;
		// otherwise a new holder takes the templates in connection order.
		if (templates.isEmpty()) {
			usage.setTemplateDataHolder(null);
		} else {
			usage.setTemplateDataHolder(new MapTemplateDataHolder());
			usage.getTemplateDataHolder().getTemplates().addAll(templates);
		}

		VNode duration = first(children(feature, NodeDataKeys.DURATION_NODE));
		// No duration node means an instant duration whose value is "-1"; readValue also gives
		// "-1" when the node's value is blank.
		usage.setDurationMode(null == duration ? FeatureUsage.INSTANT : data(duration).getValueAsString(NodeDataKeys.DURATION_TYPE_PROPERTY));
		readValue(null == duration ? null : duration, NodeDataKeys.DURATION_VALUE_PROPERTY, usage.getDuration(), "-1");

		// Both save DCs are reset to "-1" and the attack holder is removed before the save nodes
		// are read. A save node deleted from the diagram therefore leaves no old DC or attack
		// behind. Save types and results are not reset.
		usage.getPrimarySave().getSaveDC().setValueOrExpression("-1");
		usage.getSecondarySave().getSaveDC().setValueOrExpression("-1");
		usage.setAttackDataHolder(null);
		for (VNode node : children(feature, NodeDataKeys.SAVING_THROW_NODE)) {
			String which = data(node).getValueAsString(NodeDataKeys.FEATURE_SAVE_TYPE_PROPERTY);
			// An Attack node makes a new attack holder whose bonus, read from the DC value,
			// defaults to "0". Secondary fills the secondary save and any other type fills the
			// primary one, so a second node of the same kind overwrites the first.
			if (FeatureEffectUseSave.Attack.getName().equals(which)) {
				usage.setAttackDataHolder(new AttackDataHolder());
				readValue(node, NodeDataKeys.FEATURE_SAVE_DC_PROPERTY, usage.getAttackDataHolder().getAttackBonus(), "0");
			} else {
				SavingThrowDataHolder save = FeatureEffectUseSave.Secondary.getName().equals(which) ? usage.getSecondarySave() : usage.getPrimarySave();
				// The save type stored is the position of the chosen throw type in the node's list
				// of available types. With available [A, B, C] and B chosen it is 1; a choice
				// missing from the list gives -1.
				save.setSaveType((byte) ((List<?>) data(node).getValue(NodeDataKeys.FEATURE_SAVE_AVAILABLE_THROW_TYPES_PROPERTY)).indexOf(data(node).getValue(NodeDataKeys.FEATURE_SAVE_THROW_TYPE_PROPERTY)));
				save.setSaveResult(data(node).getValueAsString(NodeDataKeys.FEATURE_SAVE_RESULT_TYPE_PROPERTY));
				readValue(node, NodeDataKeys.FEATURE_SAVE_DC_PROPERTY, save.getSaveDC(), "-1");
			}
		}

		// Effects are rebuilt from the effect nodes in connection order. Each node stores its own
		// FeatureEffect object, which readEffect fills in place before it is added.
		behavior.getFeatureEffects().clear();
		for (VNode node : children(feature, NodeDataKeys.EFFECT_NODE)) {
			FeatureEffect effect = (FeatureEffect) data(node).getValue(NodeDataKeys.EFFECT_OBJECT_PROPERTY);
			readEffect(node, effect);
			behavior.getFeatureEffects().add(effect);
		}

		// Attacks are rebuilt as new objects, one per attack node.
		behavior.getAttacks().clear();
		for (VNode node : children(feature, NodeDataKeys.ATTACK_NODE))
			behavior.getAttacks().add(readAttack(node));

		behavior.setLogEntry(text(feature, NodeDataKeys.LOG_ENTRY_NODE, NodeDataKeys.LOG_ENTRY_TEXT));
		behavior.setShortDescription(text(feature, NodeDataKeys.DESCRIPTION_NODE, NodeDataKeys.DESCRIPTION_NODE));
	}

	/**
	 * The effect node's combos and flags, and the parts hanging off it.
	 */
	public void readEffect(VNode node, FeatureEffect effect) {
		NodeDataModel data = data(node);
		effect.setTrigger(FeatureEffectTrigger.getEnum(data.getValueAsString(NodeDataKeys.EFFECT_TRIGGER_PROPERTY)));
		// valueOf throws IllegalArgumentException when the stored text names no constant.
		effect.setCancelCondition(TriggerCancelCondition.valueOf(data.getValueAsString(NodeDataKeys.EFFECT_CANCEL_CONDITION_PROPERTY)));
		effect.setDelayType(TriggerDelayType.valueOf(data.getValueAsString(NodeDataKeys.EFFECT_DELAY_PROPERTY)));
		effect.setRollEachTime((Boolean) data.getValue(NodeDataKeys.EFFECT_ROLL_PROPERTY));
		effect.setHealing((Boolean) data.getValue(NodeDataKeys.EFFECT_POSITIVE_PROPERTY));
		effect.setApplyImmediately((Boolean) data.getValue(NodeDataKeys.EFFECT_APPLY_IIMEDIATELY_PROPERTY));
		effect.setApplyOnSavePassed((Boolean) data.getValue(NodeDataKeys.EFFECT_APPLY_ON_SAVE_PASSED_PROPERTY));
		effect.setCancelForTargetIfSaved((Boolean) data.getValue(NodeDataKeys.EFFECT_CANCEL_ON_SAVE_PASSED_PROPERTY));
		effect.setTargetCaster((Boolean) data.getValue(NodeDataKeys.EFFECT_TARGET_CASTER_PROPERTY));

		VNode target = first(children(node, NodeDataKeys.MOD_TARGET_NODE));
		if (null != target) {
			effect.setModifyGroup(data(target).getValueAsString(NodeDataKeys.MOD_TARGET_GROUP_PROPERTY));
			effect.setModifyTarget(data(target).getValueAsString(NodeDataKeys.MOD_TARGET_PROPERTY));
			effect.setModifyType(data(target).getValueAsString(NodeDataKeys.MOD_TARGET_TYPE_PROPERTY));
		} else {
			// With no target node the effect is inert, with no target and no type.
			effect.setModifyGroup(FeatureConstants.EFFECT_INERT);
			effect.setModifyTarget(FeatureConstants.EFFECT_NONE);
			effect.setModifyType(FeatureConstants.EFFECT_NONE);
		}
		// A fresh value starts at 0; with no target node readValue gets null and sets the fallback
		// "0".
		ValueOrExpression value = new ValueOrExpression(0);
		readValue(target, NodeDataKeys.MOD_TARGET_VALUE, value, "0");
		effect.setActionValue(value);

		VNode save = first(children(node, NodeDataKeys.EFFECT_SAVE_TYPE_NODE));
		// No save node means the effect uses no save.
		effect.setUseSave(null == save ? FeatureEffectUseSave.None : FeatureEffectUseSave.valueOf(data(save).getValueAsString(NodeDataKeys.FEATURE_SAVE_TYPE_PROPERTY)));

		VNode mult = first(children(node, NodeDataKeys.EFFECT_MULT_NODE));
		// The node's multiplying settings object is used as it is; with no node the settings are
		// cleared.
		effect.setEffectMultiplyingSettings(null == mult ? null : (EffectMultiplyingSettings) data(mult).getValue(NodeDataKeys.EFFECT_MULT_PROPERTY));

		effect.setLog(text(node, NodeDataKeys.LOG_ENTRY_NODE, NodeDataKeys.LOG_ENTRY_TEXT));
		effect.setDescription(text(node, NodeDataKeys.DESCRIPTION_NODE, NodeDataKeys.DESCRIPTION_NODE));

		VNode script = first(children(node, NodeDataKeys.SCRIPT_NODE));
		if (null == script) {
			effect.setScript(null);
		} else {
			// The Script object kept in the node is reused, with its text replaced by the text
			// stored under SCRIPT_CONNECTOR.
			Script kept = (Script) data(script).getValue(NodeDataKeys.SCRIPT_VALUE);
			kept.setScript(data(script).getValueAsString(NodeDataKeys.SCRIPT_CONNECTOR));
			effect.setScript(kept);
		}

		VNode status = first(children(node, NodeDataKeys.EFFECT_STATUS_NODE));
		Set<String> statuses = new HashSet<>();
		if (null != status)
			for (Object s : (Collection<?>) data(status).getValue(NodeDataKeys.EFFECT_STATUS_SELECTED))
				statuses.add(String.valueOf(s));
		// The statuses are never empty: with no status node or no selection the set holds "None"
		// alone.
		if (statuses.isEmpty())
			statuses.add("None");
		effect.setStatuses(statuses);

		VNode toRun = first(children(node, NodeDataKeys.FEATURES_TO_RUN_NODE));
		if (null == toRun) {
			effect.setFeaturesToRun(null);
		} else {
			// The selected map's entries are copied into a new FeaturesToRunData; with no node the
			// features to run are cleared.
			FeaturesToRunData run = new FeaturesToRunData();
			@SuppressWarnings("unchecked")
			Map<Feature, FeatureToRunSettings> selected = (Map<Feature, FeatureToRunSettings>) data(toRun).getValue(NodeDataKeys.FEATURES_TO_RUN_SELECETD);
			run.getFeaturesToRun().putAll(selected);
			effect.setFeaturesToRun(run);
		}
	}

	private MapTemplateCount readTemplate(VNode node) {
		NodeDataModel data = data(node);
		MapTemplate template = new MapTemplate();
		// The mode is the position of the node's mode name in MapTemplate.Modes.NAMES, or -1 when
		// the name is not there.
		int mode = Arrays.asList(MapTemplate.Modes.NAMES).indexOf(data.getValueAsString(NodeDataKeys.MAP_TEMPLATE_MODE_PROPERTY));
		template.setMode(mode);
		ValueWithUnit size = (ValueWithUnit) data.getValue(NodeDataKeys.MAP_TEMPLATE_SIZE_PROPERTY);
		ValueWithUnit additional = (ValueWithUnit) data.getValue(NodeDataKeys.MAP_TEMPLATE_SIZE_ADDITIONAL_PROPERTY);
		// A missing additional size counts as 1.
		int second = null == additional ? 1 : additional.getValue();
		// A square burst keeps its radius in the node and its whole side in the template.
		int first = size instanceof SquareBurstValue ? size.getValue() * 2 : size.getValue();
		// Mode 2 stores (first, second) as the vector and leaves the width alone. Every other mode
		// stores (first, first) and sets the width to second. A square burst of 3 with no
		// additional size gives vector (6, 6) and width 1 outside mode 2.
		template.setVector(new Point(first, 2 == mode ? second : first));
		if (2 != mode)
			template.setWidth(second);
		template.setVisible((Boolean) data.getValue(NodeDataKeys.MAP_TEMPLATE_VISIBLE_PROPERTY));
		template.setUseDuration((Boolean) data.getValue(NodeDataKeys.MAP_TEMPLATE_USE_DURATION_PROPERTY));
		VNode color = first(children(node, NodeDataKeys.COLOR_NODE));
		// A colour from a connected colour node wins; when there is none, or it holds no colour,
		// the template node's own colour is used.
		Color fx = null == color ? null : (Color) data(color).getValue(NodeDataKeys.COLOR_PROPERTY);
		if (null == fx)
			fx = (Color) data.getValue(NodeDataKeys.COLOR_PROPERTY);
		template.setColor(JFXColor.convertToAWT(fx));
		// The count is trimmed and parsed; text that is not an int throws NumberFormatException.
		return new MapTemplateCount(template, Integer.parseInt(data.getValueAsString(NodeDataKeys.MAP_TEMPLATE_COUNT_PROPERTY).trim()));
	}

	private CreatureAttack readAttack(VNode node) {
		CreatureAttack attack = new CreatureAttack();
		attack.setName(data(node).getValueAsString(NodeDataKeys.ATTACK_NAME_PROPERTY));
		attack.setToHit(data(node).getValueAsString(NodeDataKeys.ATTACK_TO_HIT_VALUE_PROPERTY));
		// Each node on the damage output becomes one damage, in connection order, with its types
		// turned to text by String.valueOf.
		for (VNode child : children(node, NodeDataKeys.ATTACK_DAMAGE_LIST_PROPERTY)) {
			CreatureAttackDamage damage = new CreatureAttackDamage();
			damage.setEquation(data(child).getValueAsString(NodeDataKeys.ATTACK_DAMAGE_DICE_PROP));
			for (Object type : (Collection<?>) data(child).getValue(NodeDataKeys.ATTACK_DAMAGE_TYPE_PROP))
				damage.getTypes().add(String.valueOf(type));
			attack.getDamages().add(damage);
		}
		return attack;
	}

	/**
	 * The value node on the node's output into the target; fallback when there is none.
	 */
	private void readValue(VNode node, String localId, ValueOrExpression target, String fallback) {
		VNode value = null == node ? null : first(children(node, localId));
		String text = null == value ? null : data(value).getValueAsString(NodeDataKeys.VALUE_NODE);
		// Blank or whitespace-only text gives the fallback, as does a missing node: for a
		// duration, "  " is saved as "-1".
		target.setValueOrExpression(null == text || text.trim().isEmpty() ? fallback : text);
	}

	/**
	 * The text of the first node on the output, or null.
	 */
	private String text(VNode node, String localId, String key) {
		VNode child = first(children(node, localId));
		return null == child ? null : data(child).getValueAsString(key);
	}

	/**
	 * The nodes connected to the node's output of that local id, in the order connected.
	 */
	public List<VNode> children(VNode node, String localId) {
		List<VNode> found = new ArrayList<>();
		// A node without that connector, or a connector type with no connections, yields an empty
		// list.
		Connector out = node.getConnector(localId);
		if (null == out)
			return found;
		// Connections are grouped by connector type. getAllWith returns connections at either end
		// of the connector, so only those this connector sends keep their receiver's node.
		Connections connections = _flow.getConnections(out.getType());
		if (null == connections)
			return found;
		for (Connection connection : connections.getAllWith(out))
			if (connection.getSender().equals(out))
				found.add(connection.getReceiver().getNode());
		return found;
	}

	private static VNode first(List<VNode> nodes) {
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	private static NodeDataModel data(VNode node) {
		// Every node's value object must hold a NodeDataModel; any other value throws
		// ClassCastException.
		return (NodeDataModel) node.getValueObject().getValue();
	}
}
