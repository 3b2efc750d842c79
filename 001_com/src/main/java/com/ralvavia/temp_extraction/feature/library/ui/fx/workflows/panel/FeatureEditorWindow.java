/*
 * Window for editing a feature behavior. It is opened either on a stored behavior with a library
 * flag, or on a feature in progress, whose behavior is edited and which is asked on close whether
 * to overwrite the original.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.common.AbstractApp;

import javafx.stage.Stage;

public class FeatureEditorWindow extends AbstractWorkflowEditorWindow {
    protected FeatureBehavior currentFeatureBehavior;

    public FeatureEditorWindow(ObjectUpdateListener[] listeners, FeatureBehavior featureBehavior, AbstractApp app, boolean inLibrary) {
        super(app, listeners, inLibrary);
        this.currentFeatureBehavior = featureBehavior;
        this.setTitle("Feature: " + featureBehavior.getName());
    }

    /**
     * Library mode is off here, and the edited behavior is the one held by inProgress.
     */
    public FeatureEditorWindow(ObjectUpdateListener[] listeners, FeatureBehaviorInProgress inProgress, AbstractApp app) {
        super(app, listeners, false);
        this.setTitle("Feature: " + inProgress.getName());
        this.currentFeatureBehavior = inProgress.getBehavior();
        this.inProgress = inProgress;
    }

    @Override
    protected void initPanels(Stage stage) {
        this.kit = new FeatureBehaviorEditorKit(listeners, currentFeatureBehavior, abstractApp, stage, inLibrary);
        stage.setAlwaysOnTop(true);
        // Runs on save and on a manual close alike. It prompts only outside the library when a
        // feature in progress is set, and stores the answer on that feature.
        stage.setOnHiding(event -> {
            if (!inLibrary && inProgress != null) {
                boolean over = JFXDialog.confirm(stage, "Overwrite original feature?");
                inProgress.setOverwriteOrigin(over);
            }

        });
    }
}
