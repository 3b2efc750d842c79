/*
 * Window for editing a single effect. It is opened either directly, with a library flag, or as
 * part of a feature in progress; in the second case it asks on close whether to overwrite the
 * original feature.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.common.AbstractApp;

import javafx.stage.Stage;

public class EffectWorkflowWindow extends AbstractWorkflowEditorWindow {
    private FeatureEffect effect;

    public EffectWorkflowWindow(ObjectUpdateListener[] listeners, FeatureEffect effect, AbstractApp app, boolean inLibrary) {
        super(app, listeners, inLibrary);
        this.effect = effect;
        this.setTitle("Edit Effect");
    }

    /**
     * Library mode is off here. inProgress must not be null, since its name is read for the title.
     */
    public EffectWorkflowWindow(ObjectUpdateListener[] listeners, FeatureEffect effect, AbstractApp app, FeatureBehaviorInProgress inProgress) {
        super(app, listeners, false);
        this.inProgress = inProgress;
        this.effect = effect;
        this.setTitle(inProgress.getName() + ": edit effect");
    }

    @Override
    protected void initPanels(Stage stage) {
        this.kit = new EffectKit(listeners, effect, abstractApp, stage, inLibrary);
        stage.setAlwaysOnTop(true);
        // Hiding happens both on save and on a manual close, so the prompt appears either way. The
        // answer is stored on inProgress.
        stage.setOnHiding(event -> {
            if (!inLibrary && inProgress != null) {
                boolean over = JFXDialog.confirm(stage, "Overwrite original feature?");
                inProgress.setOverwriteOrigin(over);
            }
        });
    }
}
