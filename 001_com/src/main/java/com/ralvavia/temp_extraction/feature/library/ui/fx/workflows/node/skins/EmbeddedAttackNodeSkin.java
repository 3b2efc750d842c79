/*
 * Draws an attack node with text fields for its name and to-hit bonus, each stored as text under
 * its key as typed. Attack damage nodes connect to its output.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A creature attack node: its name and to-hit bonus, and its damages.
 */
public class EmbeddedAttackNodeSkin extends CustomFlowNodeSkin {

	public EmbeddedAttackNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		// The output's type is the damage node type, while its local id is the damage list key.
		addOutput(NodeDataKeys.ATTACK_DAMAGE_NODE, NodeDataKeys.ATTACK_DAMAGE_LIST_PROPERTY);
		return grid("Name", textField(NodeDataKeys.ATTACK_NAME_PROPERTY), "To hit", textField(NodeDataKeys.ATTACK_TO_HIT_VALUE_PROPERTY));
	}
}
