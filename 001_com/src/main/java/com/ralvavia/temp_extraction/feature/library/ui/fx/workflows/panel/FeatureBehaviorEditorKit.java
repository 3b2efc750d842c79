/*
 * Panel set for editing a feature behavior in three tabs: an HTML description, the flow diagram
 * with its instruments below it, and HTML notes, with a centered Save button underneath.
 * initPanels loads the panels and fills the two editors from the behavior's usage data. saveLogic
 * writes that data back, flags effects for recalculation outside the library, notifies listeners
 * with the behavior and closes the stage.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Stage;

public class FeatureBehaviorEditorKit extends EditorPanelsKit {

    private TabPane tabs;
    private BorderPane borderPane;
    private FeatureBehavior currentFeatureBehavior;
    private FlowWizardPanel wizardPane;

    public FeatureBehaviorEditorKit(ObjectUpdateListener[] listeners, FeatureBehavior featureBehavior, AbstractApp app, Stage stage, boolean inLibrary) {
        super(listeners, app, stage, inLibrary);
        this.currentFeatureBehavior = featureBehavior;
    }

    @Override
    protected void initPanels() {
        workFlowPanel = new FeatureFlowPanel(currentFeatureBehavior, abstractApp,false);
        // Created after workFlowPanel because it takes that panel's flow.
        instrumentsPanel = new FeatureInstrumentsPanel(this, workFlowPanel.getFlow(), abstractApp, currentFeatureBehavior);
        notes = new HTMLEditor();
        notes.setHtmlText(currentFeatureBehavior.getFeatureUsage().getNotes());
        description = new HTMLEditor();
        description.setHtmlText(currentFeatureBehavior.getFeatureUsage().getDescription());
        wizardPane = new FlowWizardPanel(currentFeatureBehavior, abstractApp, false);
    }

    @Override
    public void saveLogic() {
        // The instruments panel saves its state first. Then the edited HTML of both editors is
        // copied back to the feature usage.
        instrumentsPanel.saveLogic();

        currentFeatureBehavior.getFeatureUsage().setNotes(notes.getHtmlText());
        currentFeatureBehavior.getFeatureUsage().setDescription(description.getHtmlText());
        // Outside the library, every effect of the behavior is flagged for full recalculation and
        // marked unresolved.
        if(!inLibrary){
            for (FeatureEffect effect : currentFeatureBehavior.getFeatureEffects()) {
                effect.setTotalRecalculationRequired(true);
                effect.setResolved(false);
            }
        }
        for (ObjectUpdateListener l : listeners) {
            l.changed(currentFeatureBehavior);
        }
        // Closing hides the stage. This runs the overwrite prompt that the editor window sets when
        // it edits a feature in progress.
        stage.close();
    }

    protected Button buildSaveButton() {
        Button button = JFXLAF.Bttn.icon("common");
        // The spaces around the text widen the button, and the id lets CSS and lookups find it.
        button.setText("   Save   ");
        button.setId("feature_lib_save_button");
        button.setOnAction(event -> saveLogic());
        return button;
    }

    @Override
    public Node build() {
        initPanels();
        borderPane = new BorderPane();
        borderPane.setId("feature_lib_main_border_panel");

        BorderPane flow = new BorderPane();
        flow.setCenter(workFlowPanel.build());
        flow.setBottom(instrumentsPanel.build());

        Tab flowTab = new Tab("Flow");
        flowTab.setContent(flow);
        Tab descriptionTab = new Tab("Description");
        descriptionTab.setContent(description);
        Tab notesTab = new Tab("Notes");
        notesTab.setContent(notes);

        // Description is added first, so it is the tab selected when the window opens. Closing
        // tabs is disabled, so all three tabs stay.
        tabs = JFXLAF.Tabs.defaultStyle();
        tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabs.getTabs().addAll(descriptionTab, flowTab, notesTab);

        borderPane.setCenter(tabs);
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);
        box.getChildren().addAll(buildSaveButton());
        borderPane.setBottom(box);

        return borderPane;
    }
}
