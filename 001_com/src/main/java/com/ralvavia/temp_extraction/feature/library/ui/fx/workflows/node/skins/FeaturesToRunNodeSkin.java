/*
 * Builds the body of a node whose data model holds a map from chosen features to their run
 * settings: a label with the count and a button that opens a selector window. The window gets the
 * list of available features and the current map. OK writes the window's selection back under the
 * same key, refreshes the count and closes the window. Cancel only closes it.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.content.FeaturesToRunSelectorStage;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;

import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.Label;


import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.layout.Pane;

/**
 * A features-to-run node: the features an effect runs, chosen in the selector window.
 */
public class FeaturesToRunNodeSkin extends CustomFlowNodeSkin {

	public FeaturesToRunNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		// The count is read here and again only in the OK handler, so the label changes only
		// through this window.
		Label count = NodeFXContentFactory.newLabel(selected().size() + " features");
		Button choose = new Button("Choose...");
		choose.setOnAction(e -> {
			FeaturesToRunSelectorStage stage = new FeaturesToRunSelectorStage((List<Feature>) getDataModel().getValue(NodeDataKeys.FEATURES_TO_RUN_AVAILABLE), selected());
			stage.setOnOkAction(ok -> {
				// The selection is stored before the label is updated, so that selected() reads
				// the new map when it counts.
				getDataModel().addPair(NodeDataKeys.FEATURES_TO_RUN_SELECETD, stage.getSelected());
				count.setText(selected().size() + " features");
				stage.close();
			});
			stage.setOnCancelAction(cancel -> stage.close());
			stage.show();
		});
		return grid("Run", count, "", choose);
	}

	@SuppressWarnings("unchecked")
	private Map<Feature, FeatureToRunSettings> selected() {
		return (Map<Feature, FeatureToRunSettings>) getDataModel().getValue(NodeDataKeys.FEATURES_TO_RUN_SELECETD);
	}
}
