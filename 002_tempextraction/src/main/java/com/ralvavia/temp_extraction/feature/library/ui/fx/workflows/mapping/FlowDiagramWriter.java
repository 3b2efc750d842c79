/*
 * Draws an existing FeatureBehavior, or a single FeatureEffect, as a graph of nodes in a VRL
 * workflow flow. writeFeatureToFlow creates the feature node and then adds child nodes for map
 * template, duration, effects, saving throws, attack roll and creature attacks, in that order.
 * Each child hangs from a named connector on its parent. Every node goes through createNode, which
 * attaches the same click-to-add listeners as EmptyNodeFactory, so a written diagram can be
 * extended by hand. Numbers and expressions are shown in value nodes as text.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.mesamundi.jfx.JFXColor;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;

import eu.mihosoft.vrl.workflow.ClickEvent;
import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.DefaultValueObject;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.ValueObject;

import javafx.scene.input.MouseEvent;

public class FlowDiagramWriter {

    private final AbstractApp abstractApp;
    private final VFlow flow;

    public FlowDiagramWriter(final AbstractApp abstractApp, final VFlow flow) {
        this.flow = flow;
        this.abstractApp = abstractApp;
    }

    /**
     * The feature node is created first because every helper connects its nodes to it; each helper
     * adds nodes only when the behaviour holds the matching data.
     */
    public void writeFeatureToFlow(final FeatureBehavior behavior) {
        VNode feature = createNode(NodeDataModelFactory.buildFeatureDataModel(behavior, abstractApp));
        mapTemplateNode(behavior, feature);
        effectsDuration(behavior, feature);
        featureEffects(behavior, feature);
        featureSavingThrow(behavior, feature);
        featureSaveAttack(behavior, feature);
        creatureAttack(behavior, feature);
    }

    /**
     * Adds one node per attack on the feature's "Creature Attack" connector, and under each attack
     * one node per damage entry on "attack_dmg_lis_prop". Example: two attacks with three damages
     * each add 2 + 6 = 8 nodes.
     */
    private void creatureAttack(FeatureBehavior behavior, VNode feature) {
        if (!behavior.getAttacks().isEmpty()) {
            for (CreatureAttack attack : behavior.getAttacks()) {
                final VNode attackNode = createNode(NodeDataModelFactory.attackDataModel(attack, abstractApp));
                if (feature != null) {
                    flow.connect(feature.getConnector("Creature Attack"), attackNode.getConnector("Creature Attack"));
                }
                for (final CreatureAttackDamage damage : attack.getDamages()) {
                    final VNode dmgNode = createNode(NodeDataModelFactory.attackDamageDataModel(damage));
                    flow.connect(attackNode.getConnector("attack_dmg_lis_prop"), dmgNode.getConnector("Attack damage"));
                }
            }
        }
    }

    /**
     * With no feature node, the effect node is left unconnected as the top of its own subtree.
     */
    public void writeEffectToFlow(final FeatureEffect effect) {
        writeEffect(null, effect);
    }

    /**
     * Runs only when the usage reports a saving throw. The primary and secondary saves are checked
     * separately, and each present one gets a save node with its label on the feature's "Save /
     * Attack" connector plus a DC value node. When both exist, two save nodes share that
     * connector.
     */
    private void featureSavingThrow(FeatureBehavior behavior, VNode feature) {
        if (behavior.getFeatureUsage().hasSavingThrow()) {
            if (behavior.getFeatureUsage().getPrimarySave().hasSavingThrow()) {
                final VNode primary = createNode(NodeDataModelFactory.featureSavingThrowDataModel(behavior.getFeatureUsage().getPrimarySave(), null, abstractApp, FeatureEffectUseSave.Primary.getName()));
                flow.connect(feature.getConnector("Save / Attack"), primary.getConnector("Save / Attack"));
                // String.valueOf turns the DC's value or expression into text; a null becomes
                // "null".
                final VNode dc = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getPrimarySave().getSaveDC().getValueOrExpression())));
                flow.connect(primary.getConnector("save_dc_value_property"), dc.getConnector("Value"));
            }
            if (behavior.getFeatureUsage().getSecondarySave().hasSavingThrow()) {
                final VNode secondary = createNode(NodeDataModelFactory.featureSavingThrowDataModel(behavior.getFeatureUsage().getSecondarySave(), null, abstractApp, FeatureEffectUseSave.Secondary.getName()));
                flow.connect(feature.getConnector("Save / Attack"), secondary.getConnector("Save / Attack"));
                final VNode dc = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getSecondarySave().getSaveDC().getValueOrExpression())));
                flow.connect(secondary.getConnector("save_dc_value_property"), dc.getConnector("Value"));
            }
        }
    }

    /**
     * The attack roll reuses the saving-throw data model with a null save holder and the Attack
     * label. Its attack bonus fills the value node on "save_dc_value_property".
     */
    private void featureSaveAttack(FeatureBehavior behavior, VNode feature) {
        if (behavior.getFeatureUsage().getAttackDataHolder() != null) {
            final VNode primary = createNode(NodeDataModelFactory.featureSavingThrowDataModel(null, behavior.getFeatureUsage().getAttackDataHolder(), abstractApp, FeatureEffectUseSave.Attack.getName()));
            flow.connect(feature.getConnector("Save / Attack"), primary.getConnector("Save / Attack"));
            final VNode dc = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getAttackDataHolder().getAttackBonus().getValueOrExpression())));
            flow.connect(primary.getConnector("save_dc_value_property"), dc.getConnector("Value"));
        }
    }

    private void featureEffects(FeatureBehavior behavior, VNode feature) {
        for (FeatureEffect effect : behavior.getFeatureEffects()) {
            writeEffect(feature, effect);
        }
    }

    /**
     * Always adds the effect node, a modify-target node and its value node; the save type,
     * multiplier, log and status nodes are added only when set. Example: use-save None, not
     * multiple, empty log and statuses {"None"} give exactly three nodes.
     */
    private void writeEffect(VNode feature, FeatureEffect effect) {
        VNode effectNode = createNode(NodeDataModelFactory.effectDataModel(effect, abstractApp));
        if (feature != null) {
            flow.connect(feature.getConnector("Effect"), effectNode.getConnector("Effect"));
        }
        VNode modTarget = createNode(NodeDataModelFactory.modifyTargetDataModel(effect, abstractApp));
        flow.connect(effectNode.getConnector("Modify Target"), modTarget.getConnector("Modify Target"));
        String value = String.valueOf(effect.getActionValue().getValueOrExpression());
        final VNode modValue = createNode(NodeDataModelFactory.valueDataModel(value));
        flow.connect(modTarget.getConnector("mod_target_value"), modValue.getConnector("Value"));
        if (!effect.getUseSave().equals(FeatureEffectUseSave.None)) {
            final VNode effectSave = createNode(NodeDataModelFactory.effectSaveTypeDataModel(effect.getUseSave().getName(), abstractApp));
            flow.connect(effectNode.getConnector("Save Type"), effectSave.getConnector("Save Type"));
        }
        if (effect.isMultipleEffect()) {
            final VNode effectMult = createNode(NodeDataModelFactory.effectMultDataModel(effect.getEffectMultiplyingSettings(), abstractApp));
            flow.connect(effectNode.getConnector("Multiply Effect"), effectMult.getConnector("Multiply Effect"));
        }
        if (effect.getLog() != null && !effect.getLog().isEmpty()) {
            final VNode logNode = createNode(NodeDataModelFactory.logEntryDataModel(effect.getLog()));
            flow.connect(effectNode.getConnector("Log Entry"), logNode.getConnector("Log Entry"));
        }
        // A status set that contains "None" is skipped even if it lists other statuses too.
        if (effect.getStatuses() != null && !effect.getStatuses().isEmpty() && !effect.getStatuses().contains("None")) {
            final VNode stausNode = createNode(NodeDataModelFactory.effectStatusDataModel(effect.getStatuses(), abstractApp));
            flow.connect(effectNode.getConnector("Status"), stausNode.getConnector("Status"));
        }
    }

    /**
     * Instant usages get no duration node; otherwise the duration node is connected to the feature
     * whether or not it receives a value child.
     */
    private void effectsDuration(FeatureBehavior behavior, VNode feature) {
        if (!behavior.getFeatureUsage().isInstant()) {
            final VNode duration = createNode(NodeDataModelFactory.durationDataModel(behavior.getFeatureUsage()));
            // Only a value equal to Integer -1 suppresses the value node; any other value,
            // including one of another type, gets one.
            if (!behavior.getFeatureUsage().getDuration().getValueOrExpression().equals(new Integer(-1))) {
                final VNode valueNode = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getDuration().getValueOrExpression())));
                flow.connect(duration.getConnector("duration_value"), valueNode.getConnector("Value"));
            }
            flow.connect(feature.getConnector("Duration"), duration.getConnector("Duration"));
        }
    }

    /**
     * Only template usages get a map-template node, with a color node converted from the
     * template's AWT color to a JavaFX color.
     */
    private void mapTemplateNode(FeatureBehavior behavior, VNode feature) {
        if (behavior.getFeatureUsage().isTemplate()) {
            final VNode mapTmplate = createNode(NodeDataModelFactory.mapTemplateDataModel(behavior.getFeatureUsage().getMapTemplate(), abstractApp));
            flow.connect(feature.getConnector("Map Template"), mapTmplate.getConnector("Map Template"));
            final VNode color = createNode(NodeDataModelFactory.colorDataModel(JFXColor.convertFromAWT(behavior.getFeatureUsage().getMapTemplate().getColor())));
            flow.connect(mapTmplate.getConnector("Color"), color.getConnector("Color"));
        }
    }

    /**
     * Adds the behaviour's feature level as a value node on the feature's
     * "feature_level_connector".
     */
    private void featureLevelNode(final FeatureBehavior behavior, final VNode feature) {
        final VNode valueNode = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeature().getLevel())));
        flow.connect(feature.getConnector("feature_level_connector"), valueNode.getConnector("Value"));
    }

    private VNode createNode(final NodeDataModel dataModel) {
        VNode node = null;
        ValueObject valueObject = new DefaultValueObject();
        valueObject.setValue(dataModel);
        node = flow.newNode(valueObject);
        initConnectors(node);
        return node;
    }

    private void initConnectors(VNode node) {
        // Clicked outputs create nodes through EmptyNodeFactory, so they receive default or empty
        // content rather than data taken from the behaviour.
        EmptyNodeFactory emptyNodeFactory = new EmptyNodeFactory(abstractApp, flow);
        for (Connector connector : node.getOutputs()) {
            connector.addClickEventListener(given -> {
                ClickEvent event = (ClickEvent) given;
                VNode newNode = emptyNodeFactory.getNode(connector.getType());
                newNode.setX(((MouseEvent) event.getEvent()).getSceneX());
                newNode.setY(((MouseEvent) event.getEvent()).getSceneY());
                final Connector newCon = newNode.getConnector(connector.getType());
                flow.connect(connector, newCon);
            });
        }
    }

}
