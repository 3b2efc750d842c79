/*
 * Hosts a ScriptEditorPanel in its own stage with a footer of Validate, Cancel and OK buttons,
 * plus Refresh when Blockly is enabled. build creates the stage first, then the panel content,
 * then the footer, because the footer attaches a hidden handler to that stage. OK saves through
 * saveLogic(true) and closes only on success, while Validate only checks the code. Any close path
 * then releases the browser and restores the validator scope through the hidden handler.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.script.editor;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AbstractLibEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import java.util.ArrayList;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ScriptEditorWindow extends AbstractLibEditorWindow {
   /**
    * Created in the constructor, but its controls exist only after build calls parentPanel.build.
    */
   private ScriptEditorPanel parentPanel;
   protected Button save;
   protected Button refresh;

   public ScriptEditorWindow(Script script, AbstractApp abstractApp, boolean inLibrary) {
      // The inherited listener list is created here, so addListener works before build.
      listeners = new ArrayList<>();
      parentPanel = new ScriptEditorPanel(script,abstractApp,inLibrary);
   }

   public void addListener(TableUpdateRequiredListener listener){
      this.listeners.add(listener);
   }

   /**
    * Needs stage to be set, so it may only run from build after the stage is created.
    */
   private Node buildFooterButtons() {
      // Runs on every close (title bar, Cancel and OK): the browser is released and the script
      // put back in the validator's scope unless it was saved.
      stage.setOnHidden(event -> {
         parentPanel.deactivateBrowser();
         parentPanel.restoreScope();
      });

      // Despite the field name, this button only validates and never saves.
      save = JFXLAF.Bttn.icon("common");
      save.setText("   Validate   ");
      save.setId("feature_lib_del_button");

      save.setOnAction(event -> {
         parentPanel.validateLogic();
      });

      cancel = JFXLAF.Bttn.icon("common");
      cancel.setId("feature_lib_edit_add_button");
      cancel.setText("Cancel");
      cancel.setOnAction(event -> stage.close());

      ok = JFXLAF.Bttn.icon("ok");
      ok.setId("feature_lib_edit_add_button");
      ok.setText("     ");
      ok.setOnAction(event -> {
         // Listeners are notified even when saveLogic returns false and the window stays open.
         if (parentPanel.saveLogic(true)) stage.close();
         notifyListeners();
      });
      FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(save, cancel, ok);
      // With Blockly on, a new strip that includes Refresh replaces the default one.
      if (parentPanel.isUseBlockly()){
         refresh = JFXLAF.Bttn.icon("common");
         refresh.setText("   Refresh   ");
         refresh.setId("feature_lib_del_button");
         refresh.setOnAction(event -> {
            parentPanel.refreshLogic();
         });
         buttonsPane = JFXLAF.Pn.buttonStrip(save,refresh, cancel, ok);
      }
      buttonsPane.setAlignment(Pos.CENTER_RIGHT);
      return buttonsPane;
   }

   private void notifyListeners() {
      for (TableUpdateRequiredListener listener : listeners){
         listener.update(parentPanel.getScript());
      }
   }


   @Override
   public Stage build() {
      stage = new Stage();
      // Always on top; it is window-modal only when an owner is set before build.
      stage.setAlwaysOnTop(true);
      if (owner!=null){
         stage.initOwner(owner);
         stage.initModality(Modality.WINDOW_MODAL);
      }
      // The panel's owner is this new stage, not the window that opened it.
      parentPanel.setOwner(stage);
      BorderPane borderPane = JFXLAF.Pn.borderPane();
      borderPane.setCenter(parentPanel.build() );
      borderPane.setBottom(buildFooterButtons());

      // Initial size comes from the inherited width and height getters.
      Scene scene = new Scene(borderPane, getWidth().intValue(), getHeight().intValue());
      JFXLAF.loadCSS(scene);
      // The script name is read once here, so renaming it later leaves the title unchanged.
      stage.setTitle(title + parentPanel.getScript().getName());
      stage.setScene(scene);
      stage.sizeToScene();
      stage.show();
      return stage;
   }
}
