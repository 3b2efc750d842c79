/*
 * Base for panels that show an editable node diagram. It owns one workflow model, a diagram writer
 * bound to that same model, and the canvas the diagram is drawn on. A subclass supplies
 * loadDiagram to fill the model. build then registers the skin factory on a new canvas, calls
 * loadDiagram, and runs an automatic layout over the nodes that were loaded. Callers embed the
 * returned canvas, and can reach the model and the writer through the getters.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.FlowDiagramWriter;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.AttackDamageNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ColorNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.DescriptionNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.DiceNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.DurationNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EffectCreatureStatusNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EffectMultNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EffectNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EmbeddedAttackNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FXNodeDataModelSkinFactory;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FeatureNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FeatureSavingThrowNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FeaturesToRunNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.LogEntryNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.MapTemplateNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ModTargetNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.OperatorNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.SaveTypeNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ScriptNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ValueNodeSkin;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.FlowFactory;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.fx.ScalableContentPane;
import eu.mihosoft.vrl.workflow.incubating.LayoutGeneratorNaive;
import eu.mihosoft.vrl.workflow.skin.SkinFactory;

import javafx.scene.Node;

import org.apache.log4j.Logger;

public abstract class AbstractWorkFlowPanel {
    protected static final Logger lg = Logger.getLogger(AbstractWorkFlowPanel.class);

    /**
     * The workflow model shared by the writer, the skin factory and the layouter. It is created
     * once per panel, in the constructor.
     */
    protected VFlow flow;
    protected AbstractApp app;
    protected FlowDiagramWriter writer;

    public AbstractWorkFlowPanel(AbstractApp app) {
        this.app = app;
        flow = FlowFactory.newFlow();
        // The writer is built around this panel's flow instance, so both work on the same model.
        writer = new FlowDiagramWriter(app, flow);
    }
    public FlowDiagramWriter getWriter() {
        return writer;
    }
    public VFlow getFlow() {
        return flow;
    }
    /**
     * build calls this after the skin factory is registered and before layout runs.
     * Implementations fill flow with the diagram's content.
     */
    protected abstract void loadDiagram();

    /**
     * Pairs 19 data-model key strings with the skin class used to draw nodes of that kind, on a
     * factory tied to the given canvas. The method is protected and non-final, so a subclass can
     * override it to register a different set.
     */
    protected FXNodeDataModelSkinFactory buildSkinFactory(ScalableContentPane canvas) {
        FXNodeDataModelSkinFactory skinFactory = new FXNodeDataModelSkinFactory(canvas);

        skinFactory.addSkinClassForDataModel("Feature", FeatureNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Operator", OperatorNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Value", ValueNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Color", ColorNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Execute Script", ScriptNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Features to run", FeaturesToRunNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Effect", EffectNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Log Entry", LogEntryNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Description", DescriptionNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Map Template", MapTemplateNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Modify Target", ModTargetNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Duration", DurationNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Save / Attack", FeatureSavingThrowNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Save Type", SaveTypeNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Dice", DiceNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Creature Attack", EmbeddedAttackNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Attack damage", AttackDamageNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Multiply Effect", EffectMultNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Status", EffectCreatureStatusNodeSkin.class);

        return skinFactory;
    }

    protected Node build() {
        // A new canvas is made on every call, so calling build twice registers a second skin
        // factory on the same flow.
        ScalableContentPane canvas = new ScalableContentPane();
        // setAll replaces any existing style classes, leaving only the background class.
        canvas.getStyleClass().setAll("vflow-background");

        FXNodeDataModelSkinFactory skinFactory = buildSkinFactory(canvas);

        // The factory is registered and the flow made visible before loadDiagram runs, so the
        // loaded nodes are rendered on this canvas.
        flow.addSkinFactories(new SkinFactory[]{skinFactory});
        flow.setVisible(true);
        loadDiagram();

        // Layout runs last, over the nodes loadDiagram placed in the model. Node autoscaling is
        // turned off, so node sizes are left as they are.
        LayoutGeneratorNaive layouter = new LayoutGeneratorNaive();
        layouter.setWorkflow(flow.getModel());
        layouter.setAutoscaleNodes(false);
        layouter.generateLayout();
        return canvas;
    }
}
