/*
 * Runs a dialog where the user moves features from an available list into a chosen list and edits
 * one set of settings checkboxes per chosen feature. The constructor stores the caller's map and
 * keeps that same object, so the map fills with a default settings object whenever a feature
 * enters the chosen table or is first shown. When the table selection changes, the shown
 * checkboxes are written back into the old feature's settings before the new feature's settings
 * are loaded. getSelected writes back the shown feature and then returns only features still in
 * the chosen table. build runs in the constructor, so the OK and Cancel handlers can be attached
 * right after construction.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.content;

import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector.FeatureListSelector;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.mesamundi.jfx.window.FXOkCancelPanel;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class FeaturesToRunSelectorStage extends Stage {
    /**
     * Initial text of the header label before any feature is shown; loading a feature replaces it
     * with the bare feature name.
     */
    public static final String FEATURE_PREFIX = "Feature :";
    private static final Integer width = 800;
    private static final Integer height = 400;

    /**
     * Read-only help area placed under the checkboxes; it must exist before build runs, because
     * buildSettings places this field in the panel.
     */
    private final TextArea manual;
    private FeatureListSelector listSelector;

    private BorderPane settingsPanel;
    private FXOkCancelPanel okCancelPanel;
    private List<Feature> available;
    /**
     * The caller's map itself, not a copy: entries are added here and stay even after their
     * feature is moved back out of the chosen table.
     */
    private Map<Feature, FeatureToRunSettings> selected;

    private Label featureName;
    private CheckBox useParentCost;
    private CheckBox useParentLevel;
    private CheckBox debitParentPool;
    private CheckBox useParentPoolSettings;
    private CheckBox useParentDuration;
    private CheckBox useParentSavingThrow;
    private CheckBox useParentTargets;

    /**
     * Feature whose settings the checkboxes show now; stays null until the chosen table first gets
     * a selection.
     */
    private Feature current;

    /**
     * The size is set before build because build passes getWidth and getHeight to the Scene.
     */
    public FeaturesToRunSelectorStage(List<Feature> avail, Map<Feature, FeatureToRunSettings> selected) {
        available = avail;
        this.selected = selected;

        this.setHeight(height);
        this.setWidth(width);

        manual = new TextArea();
        manual.setEditable(false);
        manual.setPrefWidth(100);
        manual.setText("Manual how to use");

        // Must run last: building the list selector fires a selection that reads the map and the
        // checkboxes.
        build();
    }

    public void setOnOkAction(EventHandler<ActionEvent> value) {
        okCancelPanel.setOnOkAction(value);
    }

    public void setOnCancelAction(EventHandler<ActionEvent> value) {
        okCancelPanel.setOnCancelAction(value);
    }

    /**
     * Writes back the shown checkboxes first, so unsaved edits are kept, then keeps only the
     * target's unfiltered items. Example: the map holds A and B, but the user moved B back out, so
     * the target holds only A and the result is {A}. The values are the same settings objects held
     * in the shared map.
     */
    public Map<Feature, FeatureToRunSettings> getSelected() {
        if (current != null) {
            saveSettingsForFeature(current);
        }

        Map<Feature, FeatureToRunSettings> newSelected = new HashMap<>();
        listSelector.getTarget().peekUnfilteredItems().forEach(feature -> newSelected.put(feature, selected.get(feature)));

        return newSelected;
    }

    /**
     * The settings panel is built before the list selector; selectFirst there loads a feature into
     * the checkboxes, which would not yet exist if the order were reversed.
     */
    public void build() {
        BorderPane borderPane = JFXLAF.Pn.borderPane();
        borderPane.setRight(buildSettings());
        borderPane.setCenter(getListSelector());
        okCancelPanel = new FXOkCancelPanel(borderPane);

        Scene scene = new Scene(okCancelPanel, this.getWidth(), this.getHeight());
        JFXLAF.loadCSS(scene);
        this.setScene(scene);

        this.sizeToScene();
    }

    /**
     * Sets current before reading settings, so the next selection change or getSelected writes
     * back to this feature.
     */
    private void loadSettingsForFeature(Feature feature) {
        current = feature;
        FeatureToRunSettings settings = getSettings(feature);

        featureName.setText(feature.getFeatureName());
        useParentCost.setSelected(settings.isUseParentCost());
        useParentLevel.setSelected(settings.isUseParentLevel());
        debitParentPool.setSelected(settings.isDebitParentPool());
        useParentPoolSettings.setSelected(settings.isUseParentPoolSettings());
        useParentDuration.setSelected(settings.isUseParentDuration());
        useParentSavingThrow.setSelected(settings.isUseParentSavingThrow());
        useParentTargets.setSelected(settings.isUseParentTargets());
    }

    /**
     * Get-or-create: a missing feature gets a new default settings object stored in the map, so a
     * later save for it finds an entry.
     */
    private FeatureToRunSettings getSettings(Feature feature) {
        FeatureToRunSettings settings;
        if (!selected.containsKey(feature)) {
            settings = new FeatureToRunSettings();
            selected.put(feature, settings);
        } else {
            settings = selected.get(feature);
        }
        return settings;
    }

    /**
     * The source side is the available features minus those already in the map, and the target
     * side is the map's keys. Example: available [A, B, C] and map {B} gives source [A, C] and
     * target [B]. removeAll matches by equals.
     */
    private Node getListSelector() {
        List<Feature> difference = new ArrayList<>(available);
        difference.removeAll(selected.keySet());

        listSelector = new FeatureListSelector(difference, new ArrayList<>(selected.keySet()));

        Node node = listSelector.build();

        // Each feature added to the chosen table gets a settings entry right away, so the map has
        // a value for it even if the user never selects it.
        listSelector.getTarget().peekTable().getItems().addListener((ListChangeListener) change -> {
            while (change.next()) {
                change.getAddedSubList().forEach(f -> getSettings((Feature) f));
            }
        });

        // Saving the old selection before loading the new one matters: loading overwrites the
        // checkboxes, so the reverse order would lose the old feature's edits.
        listSelector.getTarget().peekTable().getSelectionModel().selectedItemProperty().addListener((ChangeListener) (obs, oldSelection, newSelection) -> {
            if (oldSelection != null) {
                saveSettingsForFeature((Feature) oldSelection);
            }

            if (newSelection != null) {
                loadSettingsForFeature((Feature) newSelection);
            }
        });

        listSelector.getTarget().peekTable().requestFocus();
        // If the target starts empty, nothing is selected, current stays null, and getSelected
        // skips the write-back.
        listSelector.getTarget().peekTable().getSelectionModel().selectFirst();

        return node;
    }

    /**
     * Copies the checkbox states into the feature's existing settings object; it expects an entry,
     * which getSettings creates whenever a feature is loaded.
     */
    private void saveSettingsForFeature(Feature oldSelection) {
        FeatureToRunSettings settings = selected.get(oldSelection);
        settings.setUseParentCost(useParentCost.isSelected());
        settings.setUseParentLevel(useParentLevel.isSelected());
        settings.setDebitParentPool(debitParentPool.isSelected());
        settings.setUseParentPoolSettings(useParentPoolSettings.isSelected());
        settings.setUseParentDuration(useParentDuration.isSelected());
        settings.setUseParentSavingThrow(useParentSavingThrow.isSelected());
        settings.setUseParentTargets(useParentTargets.isSelected());
    }

    /**
     * Also stores the panel in settingsPanel; the help area goes below the checkbox grid.
     */
    protected Parent buildSettings() {
        settingsPanel = JFXLAF.Pn.borderPane();
        settingsPanel.setCenter(initCheckBoxes());
        settingsPanel.setBottom(manual);
        return settingsPanel;
    }

    /**
     * One column: the header in row 0 and the seven checkboxes in rows 1 to 7. On screen, pool
     * settings comes before debit pool, unlike the field order.
     */
    private GridPane initCheckBoxes() {
        GridPane gridPane = JFXLAF.Pn.Grd.defaultPadding();
        // label
        featureName = JFXLAF.Lbl.Sty.sectionHeader(FEATURE_PREFIX);
        gridPane.add(featureName, 0, 0);
        // use parent cost
        useParentCost = JFXLAF.Check.labeled("Use parent cost");
        // use parent level
        useParentLevel = JFXLAF.Check.labeled("Use parent level");
        // use parent pool settings
        useParentPoolSettings = JFXLAF.Check.labeled("Use parent pool settings");
        // debit parent pool
        debitParentPool = JFXLAF.Check.labeled("Debit parent pool");
        // use parent effect duration
        useParentDuration = JFXLAF.Check.labeled("Use parent duration");
        // use parent saving throw result
        useParentSavingThrow = JFXLAF.Check.labeled("Use parent saving throw result");
        // use parent targets
        useParentTargets = JFXLAF.Check.labeled("Use parent targets");
        // add all
        gridPane.add(useParentCost, 0, 1);
        gridPane.add(useParentLevel, 0, 2);
        gridPane.add(useParentPoolSettings, 0, 3);
        gridPane.add(debitParentPool, 0, 4);
        gridPane.add(useParentDuration, 0, 5);
        gridPane.add(useParentSavingThrow, 0, 6);
        gridPane.add(useParentTargets, 0, 7);
        return gridPane;
    }

}
