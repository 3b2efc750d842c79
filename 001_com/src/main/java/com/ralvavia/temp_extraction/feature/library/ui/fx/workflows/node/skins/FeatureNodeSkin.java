/*
 * Draws the root feature node: a name field bound to FEATURE_NAME_PROPERTY and one output per part
 * type, each using the node type as both connector type and local id. Unlike the other skins here,
 * it adds no type input, so the node has no input.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * The feature node: its name, and an output for each part of a feature.
 */
public class FeatureNodeSkin extends CustomFlowNodeSkin {

	public FeatureNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addOutput(NodeDataKeys.MAP_TEMPLATE_NODE, NodeDataKeys.MAP_TEMPLATE_NODE);
		// Duration, log entry and description are limited to one connection each. The outputs for
		// map templates, effects, saving throws and attacks get no limit here.
		addOutput(NodeDataKeys.DURATION_NODE, NodeDataKeys.DURATION_NODE).setMaxNumberOfConnections(1);
		addOutput(NodeDataKeys.EFFECT_NODE, NodeDataKeys.EFFECT_NODE);
		addOutput(NodeDataKeys.SAVING_THROW_NODE, NodeDataKeys.SAVING_THROW_NODE);
		addOutput(NodeDataKeys.ATTACK_NODE, NodeDataKeys.ATTACK_NODE);
		addOutput(NodeDataKeys.LOG_ENTRY_NODE, NodeDataKeys.LOG_ENTRY_NODE).setMaxNumberOfConnections(1);
		addOutput(NodeDataKeys.DESCRIPTION_NODE, NodeDataKeys.DESCRIPTION_NODE).setMaxNumberOfConnections(1);
		return grid("Name", textField(NodeDataKeys.FEATURE_NAME_PROPERTY));
	}
}
