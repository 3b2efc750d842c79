/*
 * Renders a node with one input connector named Description and a single text field. The field
 * starts from the Description value in the data model and writes each edit back under the same
 * key.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class DescriptionNodeSkin extends CustomFlowNodeSkin {
    public DescriptionNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    @Override
    public Pane createView() {
        // The connector's caption and local id are the same string as the data-model key the field
        // uses.
        getModel().addInput("Description").setLocalId("Description");

        BorderPane pane = NodeFXContentFactory.newBorderPane();
        TextField textField = NodeFXContentFactory.newTextField();
        textField.setText((String) getDataModel().getValue("Description"));
        // The listener is attached after the initial setText, so loading the stored value does not
        // write it straight back.
        textField.textProperty().addListener((observable, oldVal, newVal) -> getDataModel().addPair("Description", newVal));
        pane.setCenter(textField);

        return pane;
    }
}
