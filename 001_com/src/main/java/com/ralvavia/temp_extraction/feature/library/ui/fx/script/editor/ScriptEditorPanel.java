/*
 * Builds the body of the script editing window: a header grid for name, product and source, and a
 * tab pane with an HTML description (library only), an optional Blockly tab, the Ace code tab for
 * unencrypted scripts, and a fixed instructions page. build must run before anything else, since
 * it creates every control the other methods read and then calls loadLogic to fill them. While a
 * valid, unencrypted library script is open, loadLogic takes its code out of the validator's
 * library scope and keeps it in outOfScope. saveLogic clears that field whenever it writes the
 * script, and restoreScope adds the kept code back if it is still set.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.script.editor;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebView;
import javafx.stage.Window;

public class ScriptEditorPanel {
   protected Script script;
   private HTMLEditor description;
   private AbstractApp app;
   /**
    * Created only when enableBlockly is true.
    */
   private BlocklyBrowserPanel blocklyBrowserPanel;
   /**
    * Stays null for an encrypted script, since no Script tab is built; validateLogic and
    * deactivateBrowser check for this.
    */
   private AceBrowserPanel aceBrowserPanel;
   private BorderPane editorRootPanel;
   private Window owner;
   private TabPane tabPane;
   /**
    * Decides whether the description tab, editable product and source, the show-when-locked box
    * and scope handling are used, and whether invalid code may be saved.
    */
   private boolean inLibrary;
   private boolean enableBlockly = false;
   /**
    * Loaded as HTML into a WebView; contenteditable is false so the text cannot be changed there.
    */
   private String textInstructions = " <div contenteditable=\"false\">Script should contain a declared main function with name equals script name;<br>Whitespaces are not allowed in script name;<br>Script main function should return value;<br>No external libraries allowed;<br> </div>";
   //Header controls
   private TextField scriptName;
   private TextField scriptSource;
   private TextField scriptProduct;
   private CheckBox showScriptWhenLocked;
   /**
    * The code taken out of the validator's scope while it is edited, until it is saved.
    */
   private String outOfScope;

   public ScriptEditorPanel(Script script, AbstractApp app, boolean inLibrary) {
      this.app = app;
      this.inLibrary = inLibrary;
      this.script = script;
   }

   public Script getScript() {
      return script;
   }

   public Window getOwner() {
      return owner;
   }

   public void setOwner(Window owner) {
      this.owner = owner;
   }

   public boolean isUseBlockly(){
      return enableBlockly;
   }

   protected Parent build() {
      // Order matters: the header creates the text fields and initPanels creates the description
      // editor, and loadLogic writes into both.
      editorRootPanel = JFXLAF.Pn.borderPane();
      editorRootPanel.setTop(buildTopEditorPanel());
      editorRootPanel.setCenter(initPanels());
      loadLogic();
      return editorRootPanel;
   }

   private Node initPanels() {
      tabPane = JFXLAF.Tabs.defaultStyle();

      description = new HTMLEditor();
      if (inLibrary) {
         Tab descriptionTab = new Tab("Description", description);
         tabPane.getTabs().add(descriptionTab);
      }
      // Built here but added after the editor tabs, so Instructions is always the last tab.
      Tab instructions = new Tab("Instructions", getInstructions());

      tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
      // An encrypted script gets neither code tab, leaving both browser panels null.
      if (!script.isEncrypted()) {
         if(enableBlockly){
            Tab blocklyTab = new Tab("Blockly");
            blocklyTab.setContent(buildBlocklyEditor());
            tabPane.getTabs().add(blocklyTab);
         }
         Tab scriptTab = new Tab("Script");
         scriptTab.setContent(buildScriptEditor());
         tabPane.getTabs().add(scriptTab);
      }
      tabPane.getTabs().add(instructions);
      return tabPane;
   }

   private WebView getInstructions() {
      WebView content = new WebView();
      content.getEngine().loadContent(textInstructions);
      content.setContextMenuEnabled(false);
      return content;
   }


   private Node buildScriptEditor() {
      // The validator's defined names become the editor's autocomplete words.
      aceBrowserPanel = new AceBrowserPanel(app.getJettyPort(),
              script.getScript(), app.accessScriptLibrary().getValidator().getNamesDefined());
      return aceBrowserPanel.buildNode();
   }

   private Node buildBlocklyEditor() {


      blocklyBrowserPanel = new BlocklyBrowserPanel(app.getJettyPort(),
              script.getScript(), app.accessScriptLibrary().getValidator().getNamesDefined());
      return blocklyBrowserPanel.buildNode();
   }

   /**
    * Returns whether the window may close: false only for invalid code outside the library. Valid
    * code is written and marked valid; in the library, invalid code is written only if the user
    * confirms, and it is then also disabled. Declining, or an encrypted script, writes nothing yet
    * still returns true.
    */
   protected boolean saveLogic(boolean addToScope) {
      String name = scriptName.getText();
      if(!script.isEncrypted()) {
         String code = aceBrowserPanel.getCode();
         Map<Integer, String> err = app.accessScriptLibrary().getValidator().validate(name, code);
         if (err.isEmpty()) {
            // Cleared so closing the window does not add the old code back to scope over the saved
            // version.
            outOfScope = null;
            writeToScript(code);
            script.setValid(true);
            if (inLibrary && addToScope) {
               // Only library scripts join the library scope, and only when the caller asks for
               // it.
               app.accessScriptLibrary().getValidator().addToLibScope(code);
            }
            return true;
         }
         if (!inLibrary) {
            JFXDialog.info(editorRootPanel, "Script is invalid!");
            return false;
         }
         boolean save = JFXDialog.confirm(editorRootPanel, "Script is invalid. Save anyway?");
         if (save) {
            // Invalid code is not added to scope, and the old code is not restored either.
            outOfScope = null;
            script.setEnabled(false);
            script.setValid(false);
            writeToScript(code);
         }
      }
      // Reached for encrypted scripts and for a declined save; no header fields are written in
      // either case.
      return true;
   }

   private void writeToScript(String code) {
      // Copies every header field and the description too, so any save also commits the name,
      // source, product and locked-view choice.
      script.setName(scriptName.getText());
      script.setSource(scriptSource.getText());
      script.setProduct(scriptProduct.getText());
      script.setDescription(description.getHtmlText());
      script.setShowWhenEncrypted(showScriptWhenLocked.isSelected());
      script.setScript(code);
   }

   protected void loadLogic() {
      // The single & evaluates both operands, which gives the same result as && for these two
      // plain booleans.
      if (!script.isEncrypted()&inLibrary) {
         showScriptWhenLocked.setSelected(script.isShowWhenEncrypted());
         if (script.isValid()) {
            // Only a valid script's code is removed; it is kept so restoreScope can add it back if
            // the window closes without a save.
            outOfScope = script.getScript();
            app.accessScriptLibrary().getValidator().removeFromScope(outOfScope);
         }
      }
      // These run for every script, encrypted or not, after the scope handling above.
      scriptName.setText(script.getName());
      scriptSource.setText(script.getSource());
      scriptProduct.setText(script.getProduct());
      description.setHtmlText(script.getDescription());
   }

   private Node buildTopEditorPanel() {
      Label name = JFXLAF.Lbl.Sty.sectionHeader("Name");
      Label source = JFXLAF.Lbl.Sty.sectionHeader("Source");
      Label prod = JFXLAF.Lbl.Sty.sectionHeader("Product");
      Label showLocked = JFXLAF.Lbl.Sty.sectionHeader("Show editor when locked");

      scriptProduct = JFXLAF.TxtField.defaultStyle();
      scriptProduct.setId("feature_lib_edit_header_name_input");
      // Product and source are read-only outside the library.
      scriptProduct.setDisable(!inLibrary);
      scriptSource = JFXLAF.TxtField.defaultStyle();
      scriptSource.setId("feature_lib_edit_header_name_input");
      scriptSource.setDisable(!inLibrary);
      scriptName = JFXLAF.TxtField.defaultStyle();
      scriptName.setId("feature_lib_edit_header_name_input");
      // The predicate is true when the name contains a space, in line with the instructions' rule
      // that names have no whitespace.
      JFXLAF.TxtField.addValidation(o -> scriptName.getText().contains(" "), scriptName);

      showScriptWhenLocked = JFXLAF.Check.defaultImages();
      GridPane gridPane = JFXLAF.Pn.Grd.defaultPadding();
      gridPane.setId("feature_lib_edit_header_gridpane");
      gridPane.add(name, 0, 0);
      gridPane.add(scriptName, 1, 0);
      // Shown only for unlocked library scripts, the same case in which loadLogic sets it.
      if (!script.isEncrypted() && inLibrary) {
         gridPane.add(showLocked, 2, 0);
         gridPane.add(showScriptWhenLocked, 3, 0);
      }
      gridPane.add(prod, 0, 1);
      gridPane.add(scriptProduct, 1, 1);
      gridPane.add(source, 0, 2);
      gridPane.add(scriptSource, 1, 2);
      return gridPane;
   }

   /**
    * Checks without saving: the name and current code are validated, errors are marked in the Ace
    * editor when it exists, and a dialog reports the outcome.
    */
   public void validateLogic() {
      String name = scriptName.getText();
      // A locked script has no editor; its stored code is checked.
      String code = null == aceBrowserPanel ? script.getScript() : aceBrowserPanel.getCode();
      Map<Integer, String> result = app.accessScriptLibrary().getValidator().validate(name, code);
      if (null != aceBrowserPanel)
         aceBrowserPanel.highlightErrors(result);
      if (!result.isEmpty()) {
         JFXDialog.info(scriptName, "Script is invalid! ");
      } else {
         JFXDialog.info(scriptName, "Valid!");
      }
   }

   /**
    * Does nothing; the Refresh button calls it.
    */
   public void refreshLogic(){
   }


   /**
    * A locked script has no Script tab and no browser.
    */
   public void deactivateBrowser() {
      if (null != aceBrowserPanel)
         aceBrowserPanel.deactivate();
   }

   /**
    * Puts the script taken out of the validator's scope back when it was not saved.
    */
   public void restoreScope() {
      if (null != outOfScope)
         app.accessScriptLibrary().getValidator().addToLibScope(outOfScope);
      // Cleared in every case, so a second call adds nothing.
      outOfScope = null;
   }

}
