/*
 * Renders an effect node with one input, eight outputs and a 300 by 280 body. The body has three
 * linked drop-downs and six checkboxes, each backed by its own data-model key. Changing the
 * trigger rebuilds the cancel-condition and delay choices from the ones compatible with the new
 * trigger and selects the first of each. Each checkbox reads its Boolean once when the view is
 * built and writes back only on a user toggle.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class EffectNodeSkin extends CustomFlowNodeSkin {

    public EffectNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
        super(skinFactory, model, controller);
    }

    @Override
    public Pane createView() {
        initConnectors();
        // Size is set on the workflow model, not on the pane.
        getModel().setHeight(280);
        getModel().setWidth(300);

        Label triggerLabel = NodeFXContentFactory.newLabel("Trigger");
        ComboBox<String> trigger = NodeFXContentFactory.newCombo();


        Label delayLabel = NodeFXContentFactory.newLabel("Execution delay");
        ComboBox<String> delay = NodeFXContentFactory.newCombo();

        Label cancelLabel = NodeFXContentFactory.newLabel("Cancel Condition");
        ComboBox<String> cancelCondition = NodeFXContentFactory.newCombo();

        // The combos are filled and wired before the grid is built; see buildConnectedCombos for
        // why their order matters.
        buildConnectedCombos(trigger, cancelCondition, delay);

        Label diceLabel = NodeFXContentFactory.newLabel("Roll each time");
        CheckBox dice = NodeFXContentFactory.newCheckBox();
        // Requires the data model to hold a Boolean under this key; a missing value would fail
        // when unboxed.
        dice.setSelected((Boolean) getDataModel().getValue("effect_roll"));
        // setOnAction fires on a user toggle, not on the setSelected above, so building the view
        // does not write the model.
        dice.setOnAction(e -> getDataModel().addPair("effect_roll", dice.isSelected()));

        Label healLabel = NodeFXContentFactory.newLabel("Positive");
        CheckBox heal = NodeFXContentFactory.newCheckBox();
        heal.setSelected((Boolean) getDataModel().getValue("effect_positive"));
        heal.setOnAction(e -> getDataModel().addPair("effect_positive", heal.isSelected()));

        Label applyLabel = NodeFXContentFactory.newLabel("Apply Immediately");
        CheckBox apply = NodeFXContentFactory.newCheckBox();
        apply.setSelected((Boolean) getDataModel().getValue("effect_apply_immediately"));
        apply.setOnAction(e -> getDataModel().addPair("effect_apply_immediately", apply.isSelected()));

        Label applyOnSaveLabel = NodeFXContentFactory.newLabel("Apply On Saved");
        CheckBox applyOnSAve = NodeFXContentFactory.newCheckBox();
        applyOnSAve.setSelected((Boolean) getDataModel().getValue("effect_apply_on_save_passed"));
        applyOnSAve.setOnAction(e -> getDataModel().addPair("effect_apply_on_save_passed", applyOnSAve.isSelected()));

        Label cancelOnSaveLabel = NodeFXContentFactory.newLabel("Cancel On Saved");
        CheckBox cancelOnSave = NodeFXContentFactory.newCheckBox();
        cancelOnSave.setSelected((Boolean) getDataModel().getValue("effect_cancel_on_save_passed"));
        cancelOnSave.setOnAction(e -> getDataModel().addPair("effect_cancel_on_save_passed", cancelOnSave.isSelected()));

        Label targetCasterLabel = NodeFXContentFactory.newLabel("Target caster");
        CheckBox targetCaster = NodeFXContentFactory.newCheckBox();
        targetCaster.setSelected((Boolean) getDataModel().getValue("effect_target_caster"));
        targetCaster.setOnAction(e -> getDataModel().addPair("effect_target_caster", targetCaster.isSelected()));

        GridPane gridPane = NodeFXContentFactory.newGridPane();
        gridPane.add(triggerLabel, 0, 0);
        gridPane.add(trigger, 1, 0);
        gridPane.add(cancelLabel, 0, 1);
        gridPane.add(cancelCondition, 1, 1);
        gridPane.add(delayLabel, 0, 2);
        gridPane.add(delay, 1, 2);
        gridPane.add(diceLabel, 0, 3);
        gridPane.add(dice, 1, 3);
        gridPane.add(healLabel, 0, 4);
        gridPane.add(heal, 1, 4);
        gridPane.add(applyLabel, 0, 5);
        gridPane.add(apply, 1, 5);
        gridPane.add(applyOnSaveLabel, 0, 6);
        gridPane.add(applyOnSAve, 1, 6);
        gridPane.add(cancelOnSaveLabel, 0, 7);
        gridPane.add(cancelOnSave, 1, 7);
        gridPane.add(targetCasterLabel, 0, 8);
        gridPane.add(targetCaster, 1, 8);

        return gridPane;
    }

    /**
     * Each connector's local id equals its caption.
     */
    private void initConnectors() {
        Connector featureConnector = getModel().addInput("Effect");
        featureConnector.setLocalId("Effect");

        // No connection limit is set on this output, unlike the seven outputs after it, which each
        // allow one connection.
        Connector modTarget = getModel().addOutput("Modify Target");
        modTarget.setLocalId("Modify Target");

        Connector saveType = getModel().addOutput("Save Type");
        saveType.setLocalId("Save Type");
        saveType.setMaxNumberOfConnections(1);

        Connector effectMult = getModel().addOutput("Multiply Effect");
        effectMult.setLocalId("Multiply Effect");
        effectMult.setMaxNumberOfConnections(1);

        Connector effectAction = getModel().addOutput("Status");
        effectAction.setLocalId("Status");
        effectAction.setMaxNumberOfConnections(1);

        Connector effectScript = getModel().addOutput("Execute Script");
        effectScript.setLocalId("Execute Script");
        effectScript.setMaxNumberOfConnections(1);

        Connector toRun = getModel().addOutput("Features to run");
        toRun.setLocalId("Features to run");
        toRun.setMaxNumberOfConnections(1);

        Connector logEntry = getModel().addOutput("Log Entry");
        logEntry.setLocalId("Log Entry");
        logEntry.setMaxNumberOfConnections(1);

        Connector description = getModel().addOutput("Description");
        description.setLocalId("Description");
        description.setMaxNumberOfConnections(1);
    }

    /**
     * The cancel and delay lists are filled from the stored trigger, and the trigger's own
     * listener is attached only after its initial select. Because of that order, opening the node
     * keeps the stored cancel and delay values instead of resetting them to the first option.
     */
    private void buildConnectedCombos(ComboBox<String> trigger, ComboBox<String> cancel, ComboBox<String> delay) {
        String initialTrigger = getDataModel().getValueAsString("effect_trigger");
        String initialCancel = getDataModel().getValueAsString("effect_cancel_condition");
        String initialDelay = getDataModel().getValueAsString("effect_delay");

        // The stored trigger string is turned into the enum to look up which cancel conditions fit
        // it.
        cancel.getItems().addAll(FeatureEffectTrigger.compatibleCancelConditions(FeatureEffectTrigger.getEnum(initialTrigger)));
        cancel.getSelectionModel().select(initialCancel);
        // This listener also sees the selectFirst made by the trigger listener, so the stored
        // cancel condition follows that reset.
        cancel.valueProperty().addListener((ChangeListener<String>) (ov, old, nev) -> getDataModel().addPair("effect_cancel_condition", nev));

        delay.getItems().addAll(FeatureEffectTrigger.compatibleDelayTypes(FeatureEffectTrigger.getEnum(initialTrigger)));
        delay.getSelectionModel().select(initialDelay);
        delay.valueProperty().addListener((ChangeListener<String>) (ov, old, nev) -> getDataModel().addPair("effect_delay", nev));


        // Every trigger is offered, unlike the two dependent lists, which are filtered.
        trigger.getItems().addAll(FeatureEffectTrigger.listValues());
        trigger.getSelectionModel().select(initialTrigger);
        // On a trigger change, the new trigger is stored, then both dependent lists are cleared
        // and refilled for it, and their first entries are selected. Example: switching to a
        // trigger with a different set of compatible delays replaces the delay list and stores
        // that list's first entry through the delay listener.
        trigger.valueProperty().addListener((ChangeListener<String>) (ov, old, nev) -> {
            getDataModel().addPair("effect_trigger", nev);

            cancel.getItems().clear();
            cancel.getItems().addAll(FeatureEffectTrigger.compatibleCancelConditions(FeatureEffectTrigger.getEnum(nev)));
            cancel.getSelectionModel().selectFirst();

            delay.getItems().clear();
            delay.getItems().addAll(FeatureEffectTrigger.compatibleDelayTypes(FeatureEffectTrigger.getEnum(nev)));
            delay.getSelectionModel().selectFirst();
        });
    }
}
