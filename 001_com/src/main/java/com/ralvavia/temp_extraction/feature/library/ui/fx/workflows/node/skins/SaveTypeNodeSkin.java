/*
 * Lays out a save-type node: one combo box whose choices come from the effect's available save
 * types. Its choice is kept under the same save type key that the saving throw node uses for its
 * kind.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A save-type node: which of the feature's saves, or its attack, an effect uses.
 */
public class SaveTypeNodeSkin extends CustomFlowNodeSkin {

	public SaveTypeNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		return grid("Use", comboBox(NodeDataKeys.EFFECT_AVAILABLE_SAVE_TYPE_PROPERTY, NodeDataKeys.FEATURE_SAVE_TYPE_PROPERTY));
	}
}
