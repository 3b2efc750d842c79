/*
 * Opens an always-on-top window that edits a single pool through one PoolEditorParentPanel, with
 * Cancel and OK buttons underneath. The two constructors differ only in whether the panel is built
 * from features or from feature behaviors. OK saves the panel's pool logic, passes the pool to
 * every listener and then closes; Cancel closes without saving.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

public class PoolEditorWindow extends AbstractPoolEditorWindow {
    private PoolEditorParentPanel parentPanel;

    /**
     * The listener list is stored as given and is read each time OK is pressed.
     */
    public PoolEditorWindow(List<TableUpdateRequiredListener> listeners, Pool pool, List<Feature> available, AbstractApp app, boolean inLibrary) {
        this.listeners = listeners;
        parentPanel = new PoolEditorParentPanel(pool, available, app, inLibrary);
    }

    public PoolEditorWindow(ArrayList<TableUpdateRequiredListener> listeners, Pool pool, List<FeatureBehavior> featureBehaviorList, AbstractApp abstractApp, boolean inLibrary) {
        this.listeners = listeners;
        parentPanel = new PoolEditorParentPanel(featureBehaviorList, pool, abstractApp, inLibrary);
    }

    private Node buildFooterButtons() {
        cancel = JFXLAF.Bttn.icon("common");
        cancel.setId("feature_lib_edit_add_button");
        cancel.setText("Cancel");
        cancel.setOnAction(event -> stage.close());
        ok = JFXLAF.Bttn.icon("ok");
        ok.setId("feature_lib_edit_add_button");
        ok.setText("     ");
        ok.setOnAction(event -> {
            // Listeners are updated only after savePoolLogic returns.
            parentPanel.savePoolLogic();
            for (TableUpdateRequiredListener listener : listeners) {
                listener.update(parentPanel.pool);
            }
            stage.close();
        });
        FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(cancel, ok);
        buttonsPane.setAlignment(Pos.CENTER_RIGHT);
        return buttonsPane;
    }

    @Override
    public Stage build() {
        stage = new Stage();
        // The stage is handed to the panel as owner before the panel's content is built.
        stage.setAlwaysOnTop(true);
        parentPanel.setOwner(stage);

        BorderPane borderPane = JFXLAF.Pn.borderPane();
        borderPane.setCenter(parentPanel.build());
        borderPane.setBottom(buildFooterButtons());

        Scene scene = new Scene(borderPane, getWidth().intValue(), getHeight().intValue());
        JFXLAF.loadCSS(scene);
        // The title is the inherited title text followed directly by the pool name, with nothing
        // inserted between.
        stage.setTitle(title + parentPanel.getPool().getName());
        stage.setScene(scene);
        stage.sizeToScene();
        stage.show();
        return stage;
    }


}
