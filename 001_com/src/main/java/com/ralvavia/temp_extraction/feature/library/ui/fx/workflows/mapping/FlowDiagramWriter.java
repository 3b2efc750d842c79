/*
 * Turns a FeatureBehavior, or a single FeatureEffect, into a tree of nodes in a VFlow.
 * writeFeatureToFlow creates a root feature node, then calls helpers in a fixed order. Those
 * helpers cover map templates, duration, effects, saves, the attack, creature attacks, the log
 * entry and the description. Each helper adds child nodes and connects them to a parent through
 * connectors named after the child type, such as "Effect" or "Duration". Every node goes through
 * createNode, which attaches click listeners. A left or middle click adds a placeholder node
 * through EmptyNodeFactory, and a right click stores the connector type in contextHelp, which
 * getContextHelp returns.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateCount;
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

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class FlowDiagramWriter {

  private final AbstractApp abstractApp;
  private final VFlow flow;
  /**
   * Starts empty and holds the type of the most recently right-clicked output connector. It is
   * written by listeners set up in this class and by EmptyNodeFactory through assignContextHelp.
   */
  private String contextHelp = "";

  public FlowDiagramWriter(AbstractApp abstractApp, VFlow flow) {
    this.flow = flow;
    this.abstractApp = abstractApp;
  }

  public String getContextHelp() {
    return contextHelp;
  }

  /**
   * Package-private so listeners on nodes built by EmptyNodeFactory can report right clicks to the
   * same writer.
   */
  void assignContextHelp(String type) {
    contextHelp = type;
  }

  /**
   * The root node is created first because every helper connects its children to it. The call
   * order below sets the order in which nodes are added to the flow.
   */
  public void writeFeatureToFlow(FeatureBehavior behavior) {
    VNode feature = createNode(NodeDataModelFactory.buildFeatureDataModel(behavior, abstractApp));

    mapTemplateNode(behavior, feature);

    effectsDuration(behavior, feature);

    featureEffects(behavior, feature);

    featureSavingThrow(behavior, feature);

    featureSaveAttack(behavior, feature);

    creatureAttack(behavior, feature);

    writeLogEntry(behavior, feature);

    writeDescription(behavior, feature);

  }

  private void writeLogEntry(FeatureBehavior behavior, VNode feature) {
    // A null or empty log entry adds no node.
    if (behavior.getLogEntry() != null
        && !behavior.getLogEntry().isEmpty()) {
      VNode logNode = createNode(NodeDataModelFactory.logEntryDataModel(behavior.getLogEntry()));
      flow.connect(feature.getConnector("Log Entry"),
          logNode.getConnector("Log Entry"));
    }
  }

  private void writeDescription(FeatureBehavior behavior, VNode feature) {
    if (behavior.getShortDescription() != null
        && !behavior.getShortDescription().isEmpty()) {
      VNode logNode = createNode(
          NodeDataModelFactory.descriptionDataModel(behavior.getShortDescription()));
      flow.connect(feature.getConnector("Description"),
          logNode.getConnector("Description"));
    }
  }

  /**
   * With a null effectNode the node is still added to the flow but left unconnected.
   */
  private void featuresToRun(FeatureEffect effect, VNode effectNode) {
    if (effect.getFeaturesToRun() != null) {
      VNode featuresNode = createNode(
          NodeDataModelFactory.featuresToRunDataModel(effect.getFeaturesToRun(), abstractApp));
      if (effectNode != null) {
        flow.connect(effectNode.getConnector("Features to run"),
            featuresNode.getConnector("Features to run"));
      }
    }
  }

  private void creatureAttack(FeatureBehavior behavior, VNode feature) {
    // Each attack becomes its own node under "Creature Attack". Its damages hang from the attack's
    // "attack_dmg_lis_prop" output, whether or not a feature node was given.
    if (!behavior.getAttacks().isEmpty()) {
      for (CreatureAttack attack : behavior.getAttacks()) {
        VNode attackNode = createNode(NodeDataModelFactory.attackDataModel(attack, abstractApp));
        if (feature != null) {
          flow.connect(feature.getConnector("Creature Attack"),
              attackNode.getConnector("Creature Attack"));
        }
        for (CreatureAttackDamage damage : attack.getDamages()) {
          VNode dmgNode = createNode(NodeDataModelFactory.attackDamageDataModel(damage, abstractApp));
          flow.connect(attackNode.getConnector("attack_dmg_lis_prop"),
              dmgNode.getConnector("Attack damage"));
        }
      }
    }
  }

  /**
   * A null parent builds the effect's subtree without connecting it to any feature node.
   */
  public void writeEffectToFlow(FeatureEffect effect) {
    writeEffect(null, effect);
  }

  private void featureSavingThrow(FeatureBehavior behavior, VNode feature) {
    // The primary and secondary saves are checked separately, and both connect to the feature's
    // single "Save / Attack" connector. With both present, that connector gets two edges.
    if (behavior.getFeatureUsage().hasSavingThrow()) {
      //primary
      if (behavior.getFeatureUsage().getPrimarySave().hasSavingThrow()) {
        VNode primary = createNode(
            NodeDataModelFactory.featureSavingThrowDataModel(behavior.getFeatureUsage().getPrimarySave(),
                null, abstractApp, FeatureEffectUseSave.Primary.getName()));
        flow.connect(feature.getConnector("Save / Attack"),
            primary.getConnector("Save / Attack"));
        // The DC is shown as text through String.valueOf. For example, a DC of 15 gives "15", and
        // an expression gives its string form.
        VNode dc = createNode(
            NodeDataModelFactory.valueDataModel(
                String.valueOf(behavior.getFeatureUsage().getPrimarySave().getSaveDC().getValueOrExpression()),
                abstractApp));
        flow.connect(primary.getConnector("save_dc_value_property"),
            dc.getConnector("Value"));
      }
      //secondary
      if (behavior.getFeatureUsage().getSecondarySave().hasSavingThrow()) {
        VNode secondary = createNode(
            NodeDataModelFactory.featureSavingThrowDataModel(behavior.getFeatureUsage().getSecondarySave(),
                null, abstractApp, FeatureEffectUseSave.Secondary.getName()));
        flow.connect(feature.getConnector("Save / Attack"),
            secondary.getConnector("Save / Attack"));
        VNode dc = createNode(
            NodeDataModelFactory.valueDataModel(
                String.valueOf(behavior.getFeatureUsage().getSecondarySave().getSaveDC().getValueOrExpression()),
                abstractApp));
        flow.connect(secondary.getConnector("save_dc_value_property"),
            dc.getConnector("Value"));
      }
    }
  }

  private void featureSaveAttack(FeatureBehavior behavior, VNode feature) {
    // The attack reuses the saving-throw model with no save holder. Its attack bonus goes into a
    // value node on the same "save_dc_value_property" output that saves use for their DC.
    if (behavior.getFeatureUsage().getAttackDataHolder() != null) {

      VNode primary = createNode(
          NodeDataModelFactory.featureSavingThrowDataModel(null,
              behavior.getFeatureUsage().getAttackDataHolder(), abstractApp, FeatureEffectUseSave.Attack.getName()));
      flow.connect(feature.getConnector("Save / Attack"),
          primary.getConnector("Save / Attack"));
      VNode dc = createNode(
          NodeDataModelFactory.valueDataModel(
              String.valueOf(behavior.getFeatureUsage().getAttackDataHolder().getAttackBonus().getValueOrExpression()),
              abstractApp));
      flow.connect(primary.getConnector("save_dc_value_property"),
          dc.getConnector("Value"));

    }
  }

  private void featureEffects(FeatureBehavior behavior, VNode feature) {

    for (FeatureEffect effect : behavior.getFeatureEffects()) {
      writeEffect(feature, effect);
    }
  }

  /**
   * Builds one effect's subtree: a target-modification node with its value, then optional save
   * type, multiplier, log, description, script, status and features-to-run nodes.
   */
  private void writeEffect(VNode feature, FeatureEffect effect) {
    VNode effectNode = createNode(NodeDataModelFactory.effectDataModel(effect, abstractApp));
    if (feature != null) {
      flow.connect(feature.getConnector("Effect"), effectNode.getConnector("Effect"));
    }

    VNode modTarget = createNode(NodeDataModelFactory.modifyTargetDataModel(effect, abstractApp));
    flow.connect(effectNode.getConnector("Modify Target"),
        modTarget.getConnector("Modify Target"));
    // The action value becomes the text of a value node under the target node's "mod_target_value"
    // output.
    String value = String.valueOf(effect.getActionValue().getValueOrExpression());
    VNode modValue = createNode(NodeDataModelFactory.valueDataModel(value, abstractApp));
    flow.connect(modTarget.getConnector("mod_target_value"),
        modValue.getConnector("Value"));

    // An effect that uses no save gets no "Save Type" node.
    if (!effect.getUseSave().equals(FeatureEffectUseSave.None)) {
      VNode effectSave = createNode(
          NodeDataModelFactory.effectSaveTypeDataModel(effect.getUseSave().getName(), abstractApp));
      flow.connect(effectNode.getConnector("Save Type"), effectSave.getConnector("Save Type"));
    }

    if (effect.isMultipleEffect()) {
      VNode effectMult = createNode(
          NodeDataModelFactory.effectMultDataModel(effect.getEffectMultiplyingSettings(), abstractApp));
      flow.connect(effectNode.getConnector("Multiply Effect"),
          effectMult.getConnector("Multiply Effect"));
    }

    if (effect.getLog() != null
        && !effect.getLog().isEmpty()) {
      VNode logNode = createNode(NodeDataModelFactory.logEntryDataModel(effect.getLog()));
      flow.connect(effectNode.getConnector("Log Entry"),
          logNode.getConnector("Log Entry"));
    }
    if (effect.getDescription() != null
        && !effect.getDescription().isEmpty()) {
      VNode descrNode = createNode(NodeDataModelFactory.descriptionDataModel(effect.getDescription()));
      flow.connect(effectNode.getConnector("Description"),
          descrNode.getConnector("Description"));
    }
    // A script counts only if its body text is non-empty. A script object with an empty body adds
    // no node.
    if (effect.getScript() != null
        && !effect.getScript().getScript().isEmpty()) {
      VNode logNode = createNode(NodeDataModelFactory.scriptDataModel(effect.getScript(), abstractApp));
      flow.connect(effectNode.getConnector("Execute Script"),
          logNode.getConnector("Execute Script"));
    }
    // A status list that contains "None" anywhere is skipped, even with other entries: {"None",
    // "Stunned"} gives no status node.
    if (effect.getStatuses() != null
        && !effect.getStatuses().isEmpty()
        && !effect.getStatuses().contains("None")) {
      VNode statusNode = createNode(NodeDataModelFactory.effectStatusDataModel(effect.getStatuses(), abstractApp));
      flow.connect(effectNode.getConnector("Status"),
          statusNode.getConnector("Status"));
    }
    // Both the holder and its inner list must be non-empty. An empty FeaturesToRunData adds no
    // node.
    if (effect.getFeaturesToRun() != null
        && !effect.getFeaturesToRun().getFeaturesToRun().isEmpty()) {
      VNode toRunNode = createNode(
          NodeDataModelFactory.featuresToRunDataModel(effect.getFeaturesToRun(), abstractApp));
      flow.connect(effectNode.getConnector("Features to run"),
          toRunNode.getConnector("Features to run"));
    }
  }

  private void effectsDuration(FeatureBehavior behavior, VNode feature) {
    // Instant usage gets no duration node. Other usage always gets one, but a duration equal to
    // Integer -1 gets no value child. A duration of 3 adds a value node "3". A String "-1" is not
    // equal to Integer -1, so it still gets a value node.
    if (!behavior.getFeatureUsage().isInstant()) {
      VNode duration = createNode(NodeDataModelFactory.durationDataModel(behavior.getFeatureUsage()));
      if (!behavior.getFeatureUsage().getDuration().getValueOrExpression().equals(new Integer(-1))) {
        VNode valueNode = createNode(
            NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getDuration().getValueOrExpression()),
                abstractApp));
        flow.connect(duration.getConnector("duration_value"),
            valueNode.getConnector("Value"));
      }

      // The duration node is connected to the feature after its value child is attached.
      flow.connect(feature.getConnector("Duration"),
          duration.getConnector("Duration"));
    }
  }

  private void mapTemplateNode(FeatureBehavior behavior, VNode feature) {
    if (behavior.getFeatureUsage().isTemplate()) {
      // Each template count gets its own node, holding the template and its count. That node has a
      // color child built by converting the template's AWT color to a JavaFX color.
      for (MapTemplateCount template : behavior.getFeatureUsage().getTemplateDataHolder().getTemplates()) {
        VNode mapTemplate = createNode(
            NodeDataModelFactory.mapTemplateDataModel(template.getMapTemplate(), template.getCount(), abstractApp));
        flow.connect(feature.getConnector("Map Template"),
            mapTemplate.getConnector("Map Template"));
        VNode color = createNode(
            NodeDataModelFactory.colorDataModel(JFXColor.convertFromAWT(template.getMapTemplate().getColor())));
        flow.connect(mapTemplate.getConnector("Color"),
            color.getConnector("Color"));
      }
    }
  }

  /**
   * The same wrapping as in EmptyNodeFactory: the data model goes into a value object, which the
   * flow turns into a node.
   */
  private VNode createNode(NodeDataModel dataModel) {
    VNode node = null;
    ValueObject valueObject = new DefaultValueObject();
    valueObject.setValue(dataModel);
    node = flow.newNode(valueObject);

    initConnectors(node);
    return node;
  }

  private void initConnectors(VNode node) {
    EmptyNodeFactory emptyNodeFactory
        = new EmptyNodeFactory(abstractApp, flow, this);
    for (Connector connector : node.getOutputs()) {
      connector.addClickEventListener(
          t -> {
            ClickEvent event = t;
            MouseEvent me = ((MouseEvent) event.getEvent());
            // right click only records the connector type as context help
            if (me.getButton().equals(MouseButton.SECONDARY)) {
              // Writing the field directly has the same effect as assignContextHelp.
              contextHelp = connector.getType();
            } else {
              // Any non-secondary button, such as left or middle, spawns a placeholder at the
              // click's position in the flow and joins it to this connector.
              VNode newNode = emptyNodeFactory.getNode(connector.getType());
              EmptyNodeFactory.placeAtClick(newNode, me);
              // The placeholder's connector has the same type as the clicked output, so the edge
              // joins matching connector names.
              Connector newCon = newNode.getConnector(connector.getType());
              flow.connect(connector, newCon);
            }
          }
      );
    }
  }

}
