/*
 * Builds placeholder workflow nodes from a type name and lets the user extend the diagram by
 * clicking. getNode picks a data model for the type, usually filled with defaults from the app's
 * libraries, and createNode wraps it in a value object and adds it to the flow. Every output
 * connector of a new node gets a click listener. A right click reports the connector type to the
 * writer as context help. Any other button builds a node of that connector's type at the mouse and
 * connects the two, and the new node gets the same listeners.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.map.template.MapTemplate;

import eu.mihosoft.vrl.workflow.ClickEvent;
import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.DefaultValueObject;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.ValueObject;

import java.util.HashSet;
import java.util.Set;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class EmptyNodeFactory {

  /**
   * Source of the default effect, usage and script used for several node types.
   */
  private AbstractApp app;
  private VFlow flow;
  /**
   * Receives the connector type when an output connector is right-clicked.
   */
  private FlowDiagramWriter writer;

  public EmptyNodeFactory(AbstractApp app, VFlow flow, FlowDiagramWriter writer) {
    this.app = app;
    this.flow = flow;
    this.writer = writer;
  }

  /**
   * Puts the node where the mouse is, in the coordinates of the flow's scaled pane that holds the
   * clicked connector.
   */
  static void placeAtClick(VNode node, MouseEvent me) {
    // The event source is the connector's view, so its parent's coordinate space is used:
    // sceneToLocal converts the scene point and takes the pane's scaling and translation into
    // account.
    Point2D at = ((Node) me.getSource()).getParent().sceneToLocal(me.getSceneX(), me.getSceneY());
    node.setX(at.getX());
    node.setY(at.getY());
  }

  /**
   * The type must match a case exactly, so "Attack Damage" falls through and null is returned;
   * "Attack damage" matches.
   */
  public VNode getNode(String type) {
    VNode node = null;
    switch (type) {
      case "Effect":
        node = createNode(
            NodeDataModelFactory.effectDataModel(app.accessFeatureBehaviorLibrary().buildDefaultEffect(), app));
        break;
      case "Map Template":
        node = createNode(NodeDataModelFactory.mapTemplateDataModel(new MapTemplate(), 1, app));
        break;
      case "Modify Target":
        node = createNode(
            NodeDataModelFactory.modifyTargetDataModel(app.accessFeatureBehaviorLibrary().buildDefaultEffect(), app));
        break;
      case "Execute Script":
        node = createNode(NodeDataModelFactory.scriptDataModel(app.accessScriptLibrary().buildDefaultValidScript(), app));
        break;
      case "Save Type":
        node = createNode(NodeDataModelFactory.effectSaveTypeDataModel(FeatureEffectUseSave.None.getName(), app));
        break;
      case "Status":
        // The status set is seeded with "None", the marker that FlowDiagramWriter treats as having
        // no status.
        Set<String> statusSet = new HashSet<>();
        statusSet.add("None");
        node = createNode(NodeDataModelFactory.effectStatusDataModel(statusSet, app));
        break;
      case "Duration":
        node = createNode(NodeDataModelFactory.durationDataModel(app.accessFeatureBehaviorLibrary().buildDefaultUsage()));
        break;
      case "Features to run":
        node = createNode(NodeDataModelFactory.featuresToRunDataModel(new FeaturesToRunData(), app));
        break;
      case "Save / Attack":
        // No attack holder is given, and the save slot defaults to Primary.
        node = createNode(
            NodeDataModelFactory.featureSavingThrowDataModel(new SavingThrowDataHolder(), null, app,
                FeatureEffectUseSave.Primary.getName()));
        break;
      case "Multiply Effect":
        node = createNode(NodeDataModelFactory.effectMultDataModel(new EffectMultiplyingSettings(), app));
        break;
      case "Creature Attack":
        node = createNode(NodeDataModelFactory.attackDataModel(new CreatureAttack(), app));
        break;
      case "Attack damage":
        node = createNode(NodeDataModelFactory.attackDamageDataModel(new CreatureAttackDamage(), app));
        break;
      case "Log Entry":
        node = createNode(NodeDataModelFactory.logEntryDataModel("log text"));
        break;
      case "Description":
        node = createNode(NodeDataModelFactory.descriptionDataModel("description"));
        break;
      // Operator and Value share one value model that starts with empty text.
      case "Operator":
      case "Value":
        node = createNode(NodeDataModelFactory.valueDataModel("", app));
        break;
      // Dice and Color have no defaults here and get a model keyed only by the type name.
      case "Dice":
      case "Color":
        node = createEmptyNode(type);
        break;
    }
    return node;
  }

  private VNode createEmptyNode(String type) {
    return createNode(NodeDataModelFactory.emptyDataModel(type));
  }

  private VNode createNode(NodeDataModel dataModel) {
    // The flow stores the data model inside a value object, which becomes the node's content.
    ValueObject valueObject = new DefaultValueObject();
    valueObject.setValue(dataModel);
    VNode node = flow.newNode(valueObject);

    // Connectors are wired before the node is returned, so the node responds to clicks as soon as
    // it appears.
    initConnectors(node);
    return node;
  }

  private void initConnectors(VNode node) {
    // A second factory shares this one's app, flow and writer, so nodes made from clicks get
    // listeners too and the chain can keep growing.
    EmptyNodeFactory emptyNodeFactory
        = new EmptyNodeFactory(app, flow, writer);
    for (Connector connector : node.getOutputs()) {
      connector.addClickEventListener(
          t -> {
            ClickEvent event = t;
            MouseEvent me = (MouseEvent) event.getEvent();
            // Right click only reports the type and adds nothing to the flow.
            if (me.getButton().equals(MouseButton.SECONDARY)) {
              writer.assignContextHelp(connector.getType());
              return;
            }
            VNode newNode = emptyNodeFactory.getNode(connector.getType());
            placeAtClick(newNode, me);
            // The new node's connector is looked up by the same type string as the clicked output,
            // so both ends of the edge share one type name.
            Connector newCon = newNode.getConnector(connector.getType());
            flow.connect(connector, newCon);
          }
      );
    }
  }


}
