/*
 * Shows the feature triggers of type "Item" in a JavaFX table embedded in a Swing console panel,
 * and ties the console to an items map instrument. The content is built inside a JFXThread task
 * that creates the table wrapper, puts its node at the centre of a BorderPane scene and hands that
 * scene to the JFXPanel. Other views can swap the scene root through setTempParent and bring back
 * the stashed root through restoreParent, which also refreshes the table. A static helper reads
 * "Item" triggers from a packed archive and registers them with the DM.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.StoredFeatureTriggerReference;
import com.mesamundi.common.util.UserVisibleException;
import com.mesamundi.jfx.JFXCommon;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.thread.JFXThreadSafe;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.calsatro.d20.dm.map.instrument.MapInstrument_Items;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.res.server.ResWiring;

import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;

import javax.swing.Icon;
import javax.swing.JComponent;

public class Console_ItemsLibrary extends Console_Abstract_Game implements FxReplaceableSceneParent {

    private JFXPanel fxPanel = new JFXPanel();

    private Scene scene;

    /**
     * Holds the root that setTempParent displaced so restoreParent can put it back; setTempParent
     * must run first, and calling it twice before restoring stashes the temporary root instead of
     * the original one.
     */
    private Parent stash;

    private DM dm;

    /**
     * Created with this console; activate assigns it to the map console view and deactivate
     * dismisses it.
     */
    private final MapInstrument_Items _instrument;

    /**
     * Stays null until the content task calls buildTable, which is why reloadTable and the
     * blocking methods check it first.
     */
    private ItemTriggerTableWrap table;

    private ArrayList<ItemTemplate> selected;

    public Console_ItemsLibrary(final DM dm) {
        this.dm = dm;
        dm.accessFeatureTriggerLibrary();
        selected = new ArrayList<>();
        _instrument = new MapInstrument_Items(dm, this);
    }

    @Override
    public void reap() {
    }

    /**
     * Reads the selection from the table, so the table must already be built.
     */
    public List<ItemTemplate> getSelected() {
        return table.getSelected();
    }

    /**
     * The list is passed to the map instrument, not to the table.
     */
    public void setSelected(ArrayList<ItemTemplate> selected) {
        _instrument.setItems(selected);
    }

    public void reloadTable() {
        if(table != null) {
            table.runRefreshTask();
        }
    }

    @Override
    public String getName() {
        return "Item Library";
    }

    @Override
    public Icon defineStartMenuIcon() {
        return LAF.StartMenu.LIBRARY_ICON;
    }

    @Override
    protected JComponent buildContent_Initial() {
        // Using JavaFX.
        fxPanel = new JFXPanel();
        // The scene and table are created inside this task, and fxPanel receives its scene only
        // when the task has run.
        JFXThread.runSafe(() ->
        {
            refresh();
            // Only triggers whose type is "Item" are listed; peekNode gives the table's JavaFX
            // node to centre in the scene.
            scene = createMainScene(buildTable(dm.accessFeatureTriggerLibrary().getFeatureTriggers("Item")).peekNode());
            JFXCommon.loadCSS(scene, JFXLAF.peekCSS());
            fxPanel.setScene(scene);
        });
        return fxPanel;
    }

    private Scene createMainScene(Node node) {
        BorderPane border = JFXLAF.Pn.borderPane();
        Scene scene = new Scene(border);
        JFXLAF.loadCSS(scene);
        border.setCenter(node);
        return scene;
    }

    @JFXThreadSafe
    private ItemTriggerTableWrap buildTable(final List<FeatureTrigger> triggers) {

        table = new ItemTriggerTableWrap(dm, triggers, this);
        return table;
    }

    @Override
    public void setTempParent(Parent parent) {
        stash = scene.getRoot();
        scene.setRoot(parent);
    }

    @Override
    public void restoreParent() {
        // Refreshing before the original root returns means the table is reloaded when it becomes
        // visible again.
        table.runRefreshTask();
        scene.setRoot(stash);
    }

    @Override
    public void addBlocking() {
        if (table != null) {
            table.addBlocking();
        }
    }

    @Override
    public void removeBlocking() {
        if (table != null) {
            table.removeBlocking();
        }
    }

    /**
     * Reads each archive entry whose key starts with "trigger" and ends with ".d20_trigger",
     * parses it from XML and keeps only triggers of type "Item". Each kept trigger gets the
     * encrypted flag, is wrapped in a StoredFeatureTriggerReference, added to the DM and returned.
     * An archive with no entries raises UserVisibleException. An entry that fails to unpack or
     * parse shows one error dialog and is skipped, so the result can be empty even for a non-empty
     * archive. Example: keys "trigger1.d20_trigger" and "notes.txt" give at most one imported
     * trigger.
     */
    public static ArrayList<StoredFeatureTriggerReference> extractTraitFromBall(final DM _dm, final BlockerView accessAppBlockerView, final GlavBall glavball, final ResWiring wiring, final boolean _encrypted) throws UserVisibleException {
        ArrayList<StoredFeatureTriggerReference> importedTriggers = new ArrayList<>();
        List<String> fileKeys = glavball.getFileKeys();
        if (fileKeys.isEmpty()) {
            throw new UserVisibleException("This file does not appear to be a valid .d20_trigger file.");
        }
        for (String entry : fileKeys) {
            if (!entry.startsWith("trigger") || !entry.endsWith(".d20_trigger")) {
                continue;
            }
            try {
                byte[] data = glavball.unpackToMemory(entry);
                // A parsed object that is not a FeatureTrigger throws ClassCastException, which
                // the catch below reports as a failed import.
                FeatureTrigger template = (FeatureTrigger) XML.fromXML(data);
                if (!template.getTriggerType().equals("Item")) {
                    continue;
                }
                template.setEncrypted(_encrypted);
                StoredFeatureTriggerReference ref = new StoredFeatureTriggerReference(template, _encrypted);
                _dm.addStoredFeatureTrigger(ref);
                importedTriggers.add(ref);
                continue;
            } catch (Exception e) {
                String msg = "Failed to import Item";
                D20LF.Dlg.showError(accessAppBlockerView, msg);
            }
        }
        return importedTriggers;
    }

    @Override
    public void activate() {
        // The instrument is assigned before the refresh, and deactivate dismisses the same
        // instance.
        dm.accessMapConsoleView().assignInstrument(_instrument);
        refresh();
    }

    @Override
    public void deactivate() {
        dm.accessMapConsoleView().dismissCurrentInstrument(_instrument);
    }

}
