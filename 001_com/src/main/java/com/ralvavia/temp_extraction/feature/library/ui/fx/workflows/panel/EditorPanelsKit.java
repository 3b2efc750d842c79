/*
 * Shared state for an editor's panel set: the diagram panel, the instruments panel, the listeners
 * to notify on save, two HTML editors and the stage to close. Subclasses create the panels in
 * initPanels, lay them out in build, and apply changes in saveLogic.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.calsatro.d20.common.AbstractApp;

import javafx.scene.Node;
import javafx.scene.web.HTMLEditor;
import javafx.stage.Stage;

public abstract class EditorPanelsKit {
    protected AbstractWorkFlowPanel workFlowPanel;
    protected AbstractFlowInstrumentsPanel instrumentsPanel;
    protected ObjectUpdateListener[] listeners;
    protected AbstractApp abstractApp;
    protected HTMLEditor notes;
    protected HTMLEditor description;
    protected boolean inLibrary;

    public EditorPanelsKit(ObjectUpdateListener[] listeners, AbstractApp app, Stage stage, boolean inLibrary) {
        this.listeners = listeners;
        this.abstractApp = app;
        this.stage = stage;
        this.inLibrary = inLibrary;
    }

    protected abstract void initPanels();

    /**
     * Returns null until initPanels has run.
     */
    public AbstractWorkFlowPanel accessWorkFlowPanel() {
        return workFlowPanel;
    }

    public abstract void saveLogic();
    protected Stage stage;

    public abstract Node build();

}
