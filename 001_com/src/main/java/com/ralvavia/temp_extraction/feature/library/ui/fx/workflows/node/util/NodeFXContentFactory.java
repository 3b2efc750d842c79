/*
 * Static helpers that each create one JavaFX control or layout pane and add a single CSS style
 * class to it, so node skins can build their content with a shared look that a stylesheet can
 * target by class name. Every method returns a new instance. Nothing is cached or shared between
 * calls, and callers add the result to their own scene graph.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.JFXAutocompleteTextField;

import java.util.Set;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.CheckComboBox;

public class NodeFXContentFactory {

    public static GridPane newGridPane(){
        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("vnode-gridpane");
        return gridPane;
    }
    public static VBox newVBox(){
        VBox box = new VBox();
        box.getStyleClass().add("vnode-vbox");
        return box;
    }
    public static CheckBox newCheckBox(){
        CheckBox checkBox = new CheckBox();
        checkBox.getStyleClass().add("vnode-checkBox");
        return checkBox;
    }
    /**
     * Returns a raw ComboBox with no item type. Adding the style class is the only setup done
     * here.
     */
    public static ComboBox newCombo(){
        ComboBox comboBox = new ComboBox();
        comboBox.getStyleClass().add("vnode-combo");
        return comboBox;
    }
    public static CheckComboBox newCheckCombo(){
        CheckComboBox comboBox = new CheckComboBox();
        comboBox.getStyleClass().add("vnode-check-combo");
        return comboBox;
    }
    public static TextField newTextField(){
        TextField nameField = new TextField();
        nameField.getStyleClass().add("vnode-text-field");
        return nameField;
    }
    /**
     * The suggestion set and initial text go unchanged to the field's constructor. Only the style
     * class is added here.
     */
    public static JFXAutocompleteTextField newAutocompleteTextField(Set<String> autocomplete, String text){
        JFXAutocompleteTextField textField = new JFXAutocompleteTextField(autocomplete, text);
        textField.getStyleClass().add("vnode-autocomplete-text-field");
        return textField;
    }
    /**
     * The label shows data as its initial text. Null gives a label with no text.
     */
    public static Label newLabel(String data){
        Label label = new Label(data);
        label.getStyleClass().add("vnode-text-label");
        return label;
    }
    public static BorderPane newBorderPane(){
        BorderPane borderPane = new BorderPane();
        borderPane.getStyleClass().add("vnode-borderpane");
        return borderPane;
    }
}
