/*
 * Draws a duration node with a combo over the offered modes and one output for its length, which a
 * value node supplies.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A duration node: the mode, and its length as a value.
 */
public class DurationNodeSkin extends CustomFlowNodeSkin {

	public DurationNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		// The output's local id is the duration value key, and setMaxNumberOfConnections(1) limits
		// the length to a single value node.
		addOutput(NodeDataKeys.VALUE_NODE, NodeDataKeys.DURATION_VALUE_PROPERTY).setMaxNumberOfConnections(1);
		return grid("Duration", comboBox(NodeDataKeys.DURATION_AVAILABLE_TYPE_PROPERTY, NodeDataKeys.DURATION_TYPE_PROPERTY));
	}
}
