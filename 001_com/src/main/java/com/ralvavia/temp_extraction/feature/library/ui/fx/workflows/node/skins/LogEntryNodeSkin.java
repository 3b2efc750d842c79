/*
 * Lays out a log entry node: its type input and a three-row text area for the value kept under the
 * log entry text key of the node's data model, labelled Log.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A log entry node: the text written to the game log.
 */
public class LogEntryNodeSkin extends CustomFlowNodeSkin {

	public LogEntryNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		return grid("Log", textArea(NodeDataKeys.LOG_ENTRY_TEXT, 3));
	}
}
