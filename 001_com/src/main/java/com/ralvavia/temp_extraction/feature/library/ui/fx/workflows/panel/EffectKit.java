/*
 * Panel set for editing one effect. The effect diagram sits in the center and its instrument panel
 * on the left; saving notifies listeners and closes the window.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect.EffectEditFlowPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect.EffectInstrumentPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.calsatro.d20.common.AbstractApp;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class EffectKit extends EditorPanelsKit {

    private FeatureEffect effect;


    public EffectKit(ObjectUpdateListener[] listeners, FeatureEffect effect, AbstractApp app, Stage stage, boolean inLibrary) {
        super(listeners, app, stage, inLibrary);
        this.effect = effect;
    }

    @Override
    protected void initPanels() {
        workFlowPanel = new EffectEditFlowPanel(effect, abstractApp);
        // The instrument panel takes the diagram panel's flow, so it must be created after
        // workFlowPanel.
        instrumentsPanel = new EffectInstrumentPanel(this, workFlowPanel.getFlow(), abstractApp, effect);
        
    }

    @Override
    public void saveLogic() {
        // Outside the library, the effect is flagged for full recalculation and marked unresolved
        // before listeners are told.
        if (!inLibrary) {
            effect.setTotalRecalculationRequired(true);
            effect.setResolved(false);
        }
        for (ObjectUpdateListener l : listeners) {
            // Listeners receive null rather than the effect.
            l.changed(null);
        }
        // Closing hides the stage, which runs any onHiding handler set on it, such as the
        // overwrite prompt of the effect window.
        stage.close();
    }

    @Override
    public Node build() {
        initPanels();
        BorderPane borderPane = new BorderPane();

        borderPane.setLeft(instrumentsPanel.build());
        borderPane.setCenter(workFlowPanel.build());

        return borderPane;
    }
}
