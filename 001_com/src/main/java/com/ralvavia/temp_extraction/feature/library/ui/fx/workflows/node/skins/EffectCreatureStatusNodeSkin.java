/*
 * Draws a status node as one check-combo listing the available statuses, with the effect's current
 * ones checked. Each check or uncheck stores the whole checked list under EFFECT_STATUS_SELECTED.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A status node: the statuses an effect puts on its targets.
 */
public class EffectCreatureStatusNodeSkin extends CustomFlowNodeSkin {

	public EffectCreatureStatusNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		return grid("Statuses", getCheckComboBox(NodeDataKeys.EFFECT_STATUS_AVAILABLE, NodeDataKeys.EFFECT_STATUS_SELECTED));
	}
}
