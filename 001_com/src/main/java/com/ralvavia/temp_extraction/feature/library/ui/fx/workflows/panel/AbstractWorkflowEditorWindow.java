/*
 * Base for editor windows. It holds the window settings, and in build it has the subclass create
 * its panel kit for the stage, puts the kit's content in a scene with the workflow stylesheet and
 * the shared look-and-feel CSS, and shows the stage. Title and size are read once in build, so
 * they must be set before it.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public abstract class AbstractWorkflowEditorWindow {
    protected boolean inLibrary;
    protected EditorPanelsKit kit;
    protected ObjectUpdateListener[] listeners;
    protected AbstractApp abstractApp;
    protected FeatureBehaviorInProgress inProgress;

    public Stage getStage() {
        return stage;
    }

    /**
     * The stage exists from construction, so getStage returns it even before build. The default
     * size is 1045 by 690.
     */
    protected Stage stage = new Stage();
    private String title;
    private Integer width = 1045;
    private Integer height = 690;

    public AbstractWorkflowEditorWindow(AbstractApp abstractApp, ObjectUpdateListener[] listeners, boolean inLibrary) {
        this.abstractApp = abstractApp;
        this.listeners = listeners;
        this.inLibrary = inLibrary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected abstract void initPanels(Stage stage);

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Stage build() {
        BorderPane editorRootPanel = new BorderPane();

        // initPanels must assign kit here, because the next line builds it. If kit is left null,
        // build throws.
        initPanels(stage);

        editorRootPanel.setCenter(kit.build());

        Scene scene = new Scene(editorRootPanel, getWidth(), getHeight());
        // If the stylesheet is not on the classpath, getResource returns null and this line
        // throws.
        scene.getStylesheets().add(AbstractWorkflowEditorWindow.class.getClassLoader().getResource("resources/jfx_css/vworkflows.css").toExternalForm());
        JFXLAF.loadCSS(scene);
        stage.setTitle(title);
        stage.setScene(scene);
        stage.show();
        return stage;
    }
}
