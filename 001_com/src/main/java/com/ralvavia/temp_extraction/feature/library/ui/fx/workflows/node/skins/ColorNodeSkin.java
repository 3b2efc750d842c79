/*
 * Shows a colour picker seeded from the model's COLOR_PROPERTY value, beside the type input every
 * custom node gets.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;


import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A colour node: the colour of a map template.
 */
public class ColorNodeSkin extends CustomFlowNodeSkin {

	public ColorNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		ColorPicker picker = new ColorPicker((Color) getDataModel().getValue(NodeDataKeys.COLOR_PROPERTY));
		// Each pick replaces the stored Color at once, so the model always holds the current
		// choice.
		picker.valueProperty().addListener((obs, was, now) -> getDataModel().addPair(NodeDataKeys.COLOR_PROPERTY, now));
		return grid("Color", picker);
	}
}
