/*
 * Lays out a modify-target node: its type input, a value output that takes at most one connection
 * and sits under the modify-target value key, and three text fields for the group, target and type
 * keys of the node's data model.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A modify-target node: the group, target and type an effect changes, and its value.
 */
public class ModTargetNodeSkin extends CustomFlowNodeSkin {

	public ModTargetNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		addOutput(NodeDataKeys.VALUE_NODE, NodeDataKeys.MOD_TARGET_VALUE).setMaxNumberOfConnections(1);
		return grid("Group", textField(NodeDataKeys.MOD_TARGET_GROUP_PROPERTY), "Target", textField(NodeDataKeys.MOD_TARGET_PROPERTY), "Type", textField(NodeDataKeys.MOD_TARGET_TYPE_PROPERTY));
	}
}
