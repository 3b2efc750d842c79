/*
 * Renders a node for attack damage with one input connector. Its body has a multi-select for the
 * damage type and an autocompleting text field for the dice, and both write back into the node's
 * data model.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.JFXAutocompleteTextField;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.Set;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.controlsfx.control.CheckComboBox;

public class AttackDamageNodeSkin extends CustomFlowNodeSkin {

    public AttackDamageNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    @Override
    public Pane createView() {
        // Adds the input connector to the model each time the view is created.
        initConnectors();

        Label durationLabel = NodeFXContentFactory.newLabel("Type: ");
        // The inherited helper builds this from the two named data-model keys.
        CheckComboBox<Object> applyAtBox = getCheckComboBox("attack_damage_avail_type", "attack_damage_type");

        Label diceLabel = NodeFXContentFactory.newLabel("Dice: ");
        // Suggestions come from the set stored under SCRIPTS_AUTOCOMPLETE, and the field starts
        // with the stored dice text; both casts expect those types in the data model.
        JFXAutocompleteTextField textField = NodeFXContentFactory.newAutocompleteTextField((Set<String>) getDataModel().getValue("SCRIPTS_AUTOCOMPLETE"), (String)getDataModel().getValue("attack_damage_dice"));
        // Every text change overwrites the stored dice value, so the model always matches the
        // field.
        textField.textProperty().addListener((observable, oldVal, newVal) -> getDataModel().addPair("attack_damage_dice", newVal));

        GridPane gridPane = NodeFXContentFactory.newGridPane();
        gridPane.add(durationLabel, 0, 0);
        gridPane.add(applyAtBox, 1, 0);
        gridPane.add(diceLabel, 0, 1);
        gridPane.add(textField, 1, 1);

        return gridPane;
    }

    private void initConnectors() {
        Connector duration = getModel().addInput("Attack damage");
        duration.setLocalId("Attack damage");
    }
}
