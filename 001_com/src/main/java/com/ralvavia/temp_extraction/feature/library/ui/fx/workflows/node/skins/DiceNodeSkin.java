/*
 * Draws a dice node as a single autocomplete field whose text is kept under DICE_PROPERTY as the
 * user types.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A dice node: a dice equation.
 */
public class DiceNodeSkin extends CustomFlowNodeSkin {

	public DiceNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		// Suggestions come from the model's AUTOCOMPLETE_SCRIPTS set; no output is added.
		return grid("Dice", autocomplete(NodeDataKeys.DICE_PROPERTY));
	}
}
