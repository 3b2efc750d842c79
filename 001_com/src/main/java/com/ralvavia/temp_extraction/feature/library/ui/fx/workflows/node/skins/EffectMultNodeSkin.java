/*
 * Draws a multiply-effect node with only its type input and a fixed "by level" label. It binds no
 * model value, so only the node's presence in the flow carries meaning.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import javafx.scene.control.Label;


import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A multiply-effect node: its presence repeats or multiplies the effect by level.
 */
public class EffectMultNodeSkin extends CustomFlowNodeSkin {

	public EffectMultNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		return grid("Multiplied", new Label("by level"));
	}
}
