/*
 * Lays out a script node: its type input and a four-row text area for the text kept under the
 * script connector key of the node's data model.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A script node: the script an effect runs.
 */
public class ScriptNodeSkin extends CustomFlowNodeSkin {

	public ScriptNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		return grid("Script", textArea(NodeDataKeys.SCRIPT_CONNECTOR, 4));
	}
}
