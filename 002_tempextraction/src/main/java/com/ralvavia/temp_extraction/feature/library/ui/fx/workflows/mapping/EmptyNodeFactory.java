/*
 * Creates nodes in a VRL workflow flow from a type name, each holding a NodeDataModel with default
 * content. Every node created here gets click listeners on its output connectors. Clicking one
 * asks this factory for a node named after the connector's type, places it at the mouse position
 * and connects the two, so a diagram can grow one click at a time.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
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

import javafx.scene.input.MouseEvent;

public class EmptyNodeFactory {

    private AbstractApp app;
    private VFlow flow;

    public EmptyNodeFactory(AbstractApp app, VFlow flow) {
        this.app = app;
        this.flow = flow;
    }

    /**
     * Chooses a data model by type name. "Operator", "Value", "Dice" and "Color" get an empty
     * model carrying only the type. The other listed names get defaults from the feature behavior
     * library or freshly constructed model objects; "Status", for example, gets a set holding just
     * "None". Any other string leaves node null, and nothing is added to the flow.
     */
    public VNode getNode(final String type) {
        VNode node = null;
        switch (type) {
            case "Operator":
            case "Value":
            case "Dice":
            case "Color":
                node = createEmptyNode(type);
                break;
            case "Effect":
                node = createNode(NodeDataModelFactory.effectDataModel(app.accessFeatureBehaviorLibrary().buildDefaultEffect(), app));
                break;
            case "Map Template":
                node = createNode(NodeDataModelFactory.mapTemplateDataModel(new MapTemplate(), app));
                break;
            case "Modify Target":
                node = createNode(NodeDataModelFactory.modifyTargetDataModel(app.accessFeatureBehaviorLibrary().buildDefaultEffect(), app));
                break;
            case "Save Type":
                node = createNode(NodeDataModelFactory.effectSaveTypeDataModel(FeatureEffectUseSave.None.getName(), app));
                break;
            case "Status":
                final Set<String> set = new HashSet<>();
                set.add("None");
                node = createNode(NodeDataModelFactory.effectStatusDataModel(set, app));
                break;
            case "Duration":
                node = createNode(NodeDataModelFactory.durationDataModel(app.accessFeatureBehaviorLibrary().buildDefaultUsage()));
                break;
            case "Save / Attack":
                // The saving-throw model gets a new holder, no attack holder, and the Primary
                // label.
                node = createNode(NodeDataModelFactory.featureSavingThrowDataModel(new SavingThrowDataHolder(), null, app, FeatureEffectUseSave.Primary.getName()));
                break;
            case "Multiply Effect":
                node = createNode(NodeDataModelFactory.effectMultDataModel(new EffectMultiplyingSettings(), app));
                break;
            case "Creature Attack":
                node = createNode(NodeDataModelFactory.attackDataModel(new CreatureAttack(), app));
                break;
            case "Attack damage":
                node = createNode(NodeDataModelFactory.attackDamageDataModel(new CreatureAttackDamage()));
                break;
            case "Log Entry":
                node = createNode(NodeDataModelFactory.logEntryDataModel("log text"));
                break;
        }
        return node;
    }

    private VNode createEmptyNode(String type) {
        return createNode(NodeDataModelFactory.emptyDataModel(type));
    }

    /**
     * The data model becomes the node's value through a DefaultValueObject, and the output
     * connectors are wired before the node is returned.
     */
    private VNode createNode(final NodeDataModel dataModel) {
        ValueObject valueObject = new DefaultValueObject();
        valueObject.setValue(dataModel);
        VNode node = flow.newNode(valueObject);
        initConnectors(node);
        return node;
    }

    private void initConnectors(VNode node) {
        // One factory serves every listener on this node and shares the same app and flow.
        EmptyNodeFactory emptyNodeFactory = new EmptyNodeFactory(app, flow);
        for (Connector connector : node.getOutputs()) {
            connector.addClickEventListener(given -> {
                ClickEvent event = (ClickEvent) given;
                // The connector type is used both as the node type to create and as the connector
                // name looked up on the new node, so output connector types must be names that
                // getNode handles; otherwise newNode is null.
                VNode newNode = emptyNodeFactory.getNode(connector.getType());
                // The new node is placed at the scene coordinates of the mouse event behind the
                // click.
                newNode.setX(((MouseEvent) event.getEvent()).getSceneX());
                newNode.setY(((MouseEvent) event.getEvent()).getSceneY());
                final Connector newCon = newNode.getConnector(connector.getType());
                flow.connect(connector, newCon);
            });
        }
    }

}
