/*
 * Lays out an operator node with one combo box whose choice is kept under the selected-operator
 * key.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.NodeDataModelFactory;


import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * An operator node: one of + - * /.
 */
public class OperatorNodeSkin extends CustomFlowNodeSkin {

	public OperatorNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		// The operator list is stored on every view build, before the combo box reads its choices
		// from that key. A node whose data model lacks the list therefore still offers the
		// factory's operators.
		getDataModel().addPair(NodeDataKeys.OPERATOR_CHILD_RESULT_ARRAY_PROPERTY, NodeDataModelFactory.OPERATORS);
		return grid("Operator", comboBox(NodeDataKeys.OPERATOR_CHILD_RESULT_ARRAY_PROPERTY, NodeDataKeys.OPERATOR_SELECTED_PROPERTY));
	}
}
