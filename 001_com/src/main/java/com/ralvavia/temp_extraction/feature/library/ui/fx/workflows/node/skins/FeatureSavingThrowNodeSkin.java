package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A save or attack node: primary or secondary save, or attack; the save and its result; the DC or bonus as a value.
 */
public class FeatureSavingThrowNodeSkin extends CustomFlowNodeSkin {

	public FeatureSavingThrowNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		addOutput(NodeDataKeys.VALUE_NODE, NodeDataKeys.FEATURE_SAVE_DC_PROPERTY).setMaxNumberOfConnections(1);
		return grid("Kind", comboBox(NodeDataKeys.FEATURE_SAVE_AVAILABLE_TYPES_PROPERTY, NodeDataKeys.FEATURE_SAVE_TYPE_PROPERTY),
				"Save", comboBox(NodeDataKeys.FEATURE_SAVE_AVAILABLE_THROW_TYPES_PROPERTY, NodeDataKeys.FEATURE_SAVE_THROW_TYPE_PROPERTY),
				"On save", comboBox(NodeDataKeys.FEATURE_SAVE_RESULT_AVAILABLE_TYPES_PROPERTY, NodeDataKeys.FEATURE_SAVE_RESULT_TYPE_PROPERTY));
	}
}
