/*
 * Provides an editing form for a trait trigger, with editable, autocompleting combo boxes for
 * name, source, level, tab and product, plus an HTML editor for the long description. The
 * constructor gathers the suggestion sets, and buildPane creates the controls from them and then
 * fills them through loadData. The controls exist only after buildPane, so loadData and saveData
 * depend on it having run first. saveData writes the control values back into the same
 * GenericTrait, resyncs it and notifies the panel's listeners.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.AutoCompleteComboBoxListener;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.trait.GenericTrait;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;

public class TraitEditorPanel extends FeatureTriggerEditorPanel {

    private ComboBox<String> name;
    private ComboBox<String> source;
    private ComboBox<String> tab;
    private ComboBox<String> product;
    private ComboBox<String> level;

    private HTMLEditor description;

    private Set<String> autocomplete;

    private Set<String> autocompleteS;
    private Set<String> autocompleteT;
    private Set<String> autocompleteP;

    private Set<String> autocompleteL;

    /**
     * Each suggestion set is read from the trigger library for the "Trait" type, passing the
     * inverse of inLibrary as the second argument. Level suggestions do not come from the library:
     * they are the strings "0" through "29".
     */
    public TraitEditorPanel(Set<String> availableNames, boolean inLibrary) {

        this.autocomplete = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerNames("Trait",
                !inLibrary);
        this.autocompleteS = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerSources("Trait",
                !inLibrary);
        this.autocompleteT = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerTabs("Trait",
                !inLibrary);
        this.autocompleteP = Rules.getInstance().getAbstractApp().accessFeatureTriggerLibrary().getAllTriggerProducts("Trait",
                !inLibrary);

        // Level suggestions are built locally rather than read from the library, so the level
        // combo offers exactly these 30 values in whatever order the HashSet yields.
        this.autocompleteL = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            this.autocompleteL.add(String.valueOf(i));
        }
    }

    @Override
    public void saveData(FeatureTrigger trigger) {
        GenericTrait trait = (GenericTrait) trigger;
        // Level text must parse as a decimal byte, -128 to 127. For example, "12" is stored as 12,
        // while "200" or "abc" throws NumberFormatException before the trait is changed.
        Byte newLevel = Byte.valueOf(this.level.getValue());
        trait.setName(this.name.getValue().trim());
        trait.setSource(this.source.getValue().trim());
        trait.setTab(this.tab.getValue().trim());
        trait.setProduct(this.product.getValue().trim());
        trait.setLevel(newLevel);
        trait.setLongDescription(this.description.getHtmlText());

        // syncPools runs after every field is set and before listeners are notified, so listeners
        // receive the trait after it has been synced.
        trait.syncPools();

        notifyListeners(trigger);
    }

    @Override
    public void loadData(FeatureTrigger trigger) {
        GenericTrait trait = (GenericTrait) trigger;
        this.name.setValue(trait.getName());
        this.source.setValue(trait.getSource());
        this.tab.setValue(trait.getTab());
        this.product.setValue(trait.getProduct());
        this.level.setValue(String.valueOf(trait.getLevel()));
        this.description.setHtmlText(trait.getLongDescription());
    }

    @Override
    public Pane buildPane(FeatureTrigger trigger) {
        GridPane gridPane = JFXLAF.Pn.Grd.normal();
        BorderPane borderPane = JFXLAF.Pn.borderPane();

        Label nameLabel = JFXLAF.Lbl.Sty.sectionHeader("Name");
        Label sourceLabel = JFXLAF.Lbl.Sty.sectionHeader("Source");
        Label levelLabel = JFXLAF.Lbl.Sty.sectionHeader("Level");
        Label tabLabel = JFXLAF.Lbl.Sty.sectionHeader("Categorize in tab");
        Label productLabel = JFXLAF.Lbl.Sty.sectionHeader("Module/product");

        Label descriptionLabel = JFXLAF.Lbl.Sty.sectionHeader("Description");

        this.name = JFXLAF.Combo.defaultStyle();
        this.name.setEditable(true);
        this.name.getItems().addAll(this.autocomplete);
        new AutoCompleteComboBoxListener<>(this.name);

        this.source = JFXLAF.Combo.defaultStyle();
        this.source.setEditable(true);
        this.source.getItems().addAll(this.autocompleteS);
        new AutoCompleteComboBoxListener<>(this.source);

        this.tab = JFXLAF.Combo.defaultStyle();
        this.tab.setEditable(true);
        this.tab.getItems().addAll(this.autocompleteT);
        new AutoCompleteComboBoxListener<>(this.tab);

        this.product = JFXLAF.Combo.defaultStyle();
        this.product.setEditable(true);
        this.product.getItems().addAll(this.autocompleteP);
        new AutoCompleteComboBoxListener<>(this.product);

        this.level = JFXLAF.Combo.defaultStyle();
        this.level.setEditable(true);
        this.level.getItems().addAll(this.autocompleteL);
        new AutoCompleteComboBoxListener<>(this.level);
        this.description = new HTMLEditor();

        gridPane.add(nameLabel, 0, 0);
        gridPane.add(this.name, 1, 0);
        gridPane.add(sourceLabel, 0, 1);
        gridPane.add(this.source, 1, 1);
        gridPane.add(levelLabel, 0, 2);
        gridPane.add(this.level, 1, 2);
        gridPane.add(tabLabel, 0, 3);
        gridPane.add(this.tab, 1, 3);
        gridPane.add(productLabel, 0, 4);
        gridPane.add(this.product, 1, 4);

        VBox descriptBox = new VBox();
        descriptBox.getChildren().addAll(descriptionLabel, this.description);

        borderPane.setTop(gridPane);
        borderPane.setCenter(descriptBox);

        // loadData must come last, because it writes into the controls assigned above.
        this.loadData(trigger);

        return borderPane;
    }
}
