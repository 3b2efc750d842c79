/*
 * Offers legacy content for import. Resources are loaded and grouped by type key, and one tab is
 * built for each non-empty type among spells, traits, items and creature class templates, each
 * comparing the loaded entries with what the libraries already hold. The window is shown only if
 * at least one panel was built. When the user confirms, a blocker task collects the checked
 * entries from every built panel, adds them to the matching library, archives them under the same
 * type keys and then closes the window. The panel fields are null for any type that was not
 * offered, and both stages rely on that.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.merge;

import com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.merge.CreatureClassTemplateMergePanel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.util.file.RulesLibraryResourceLoader;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.mesamundi.jfx.thread.BlockerTask;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.window.FXOkCancelWindowTemplate;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

public class FeatureTriggerMergeWindow extends FXOkCancelWindowTemplate {

    /**
     * Keeps a reference to the window so the lambda inside SyncAllTask can close it, since this in
     * that lambda would mean the task.
     */
    private final FeatureTriggerMergeWindow instance = this;

    private TabPane tabPane;

    private BlockerRegion _blocker;
    private RulesLibraryResourceLoader resourceLoader;
    private DM dm;

    private FeatureTriggerMergePanel panelTraits;
    private FeatureTriggerMergePanel panelItems;

    private FeatureMergePanel panelSpells;

    private CreatureClassTemplateMergePanel panelCreatures;

    /**
     * resourceLoader and dm must be assigned before initPanels, because it reads both fields. When
     * initPanels returns false, the content, size and blocker are never set and the window is not
     * shown.
     */
    public FeatureTriggerMergeWindow(DM dm) {

        resourceLoader = new RulesLibraryResourceLoader(dm);

        this.dm = dm;

        if (this.initPanels()) {
            BorderPane borderPane = JFXLAF.Pn.borderPane();
            borderPane.setCenter(tabPane);

            setContent(borderPane);
            setTitle("Import legacy content");
            setHeight(600);
            setWidth(300);

            // Created after setContent, so the blocker wraps the content that was just installed.
            _blocker = new BlockerRegion(content);

            show();
        }
    }

    /**
     * Returns true when at least one of the four panels was built, and false when none was, which
     * means there is nothing to import.
     */
    private boolean initPanels() {

        Map<String, List> map = resourceLoader.loadResources();

        tabPane = JFXLAF.Tabs.defaultStyle();

        if (map.get("Spell") != null && map.get("Spell").size() > 0) {
            System.out.println("found " + map.get("Spell").size() + " spells!");
            // Spells, traits and creature class templates all use a "ManuallySpecified" path under
            // the campaign's resource directory. Items use the item catalog file instead.
            String manuallySpecified = dm.accessCampaign().getRES().getAbsolutePath() + File.separator + "ManuallySpecified";
            this.panelSpells = new FeatureMergePanel(manuallySpecified);
            Tab spells = new Tab("Spells");
            Node node = this.panelSpells.build(map.get("Spell"), dm.accessFeatureBehaviorLibrary().getFeatureBehaviorList());
            spells.setContent(node);
            tabPane.getTabs().add(spells);
        }

        if (map.get("Trait") != null && map.get("Trait").size() > 0) {
            String manuallySpecified = dm.accessCampaign().getRES().getAbsolutePath() + File.separator + "ManuallySpecified";
            this.panelTraits = new FeatureTriggerMergePanel(manuallySpecified);
            Tab traits = new Tab("Traits");
            Node node = this.panelTraits.build(map.get("Trait"), dm.accessFeatureTriggerLibrary().getFeatureTriggers("Trait"));
            traits.setContent(node);
            tabPane.getTabs().add(traits);
        }

        if (map.get("Item") != null && map.get("Item").size() > 0) {
            Tab items = new Tab("Items");
            String stored = dm.accessCampaign().getItemCatalogFile().getAbsolutePath();
            this.panelItems = new FeatureTriggerMergePanel(stored);
            items.setContent(this.panelItems.build(map.get("Item"), dm.accessFeatureTriggerLibrary().getFeatureTriggers("Item")));
            tabPane.getTabs().add(items);
        }

        // Every creature class template in the binder is enabled before the comparison, so each
        // one is offered as active.
        if (map.get("CreatureClassTemplate") != null && map.get("CreatureClassTemplate").size() > 0) {
            List<CreatureClassTemplate> binder = null;
            try {
                binder = dm.accessBinder_CreatureClass().getFullCreatureClassTemplateArrayList();
            } catch (Exception e) {
                binder = dm.accessBinder_CreatureClass().getFullCreatureClassTemplateArrayList();
                System.out.println("Error loading classes from file for import.");
            }

            for (CreatureClassTemplate cts : binder) {
                cts.setEnabled(true);
            }

            List<CreatureClassTemplate> library = dm.accessCreatureClassTemplateLibrary().getCreatureClassTemplates();
            System.out.println("found " + dm.accessBinder_CreatureClass().getInstalledClasses().size() + " classes in binder");
            System.out.println("found " + library.size() + " classes in library");
            // found counts binder and library pairs whose names match, ignoring case. For example,
            // with a binder of 3 templates of which 2 match library names, found is 2, which is
            // less than 3, so the tab is added. If all 3 match once each, found is 3 and no tab is
            // built.
            int found = 0;
            for (int b = 0; b < binder.size(); b++) {
                for (int l = 0; l < library.size(); l++) {
                    if (binder.get(b).getName().equalsIgnoreCase(library.get(l).getName())) {
                        found++;
                    }
                }
            }
            if (found == 0 || found < binder.size()) {
                String manuallySpecified = dm.accessCampaign().getRES().getAbsolutePath() + File.separator + "ManuallySpecified";
                this.panelCreatures = new CreatureClassTemplateMergePanel(manuallySpecified);
                Tab creatures = new Tab("Creature Class Templates");
                Node node = this.panelCreatures.build(binder, dm.accessCreatureClassTemplateLibrary().getCreatureClassTemplates());
                // A null node clears the panel field, so that no tab is added, the save task skips
                // this type, and the type does not count towards the return value.
                if (node == null) {
                    this.panelCreatures = null;
                } else {
                    creatures.setContent(node);
                    tabPane.getTabs().add(creatures);
                }
            }
        }
        // Runs whichever types were found, with false, before the return decision. The save task
        // later calls the same method with true.
        dm.accessCreatureClassTemplateLibrary().syncToCreatureClassBinder(false);

        if (this.panelItems == null && this.panelTraits == null && this.panelSpells == null && this.panelCreatures == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void saveLogic() {
        setDisableButtons(true);
        _blocker.bindTo(new SyncAllTask());
    }

    /**
     * Runs the import under the blocker. Rules consoles are blocked for the whole run and
     * unblocked in finally, so they are released even when the import fails.
     */
    private class SyncAllTask extends BlockerTask {

        @Override
        protected void performTask() {
            try {
                dm.blockRulesConsoles();

                // archmap uses the same type keys as the loaded resource map. It gets an entry
                // only for panels that exist, and it is archived only after every library has
                // received its selection.
                Map<String, List> archmap = new HashMap<>();

                if (panelItems != null) {
                    List<FeatureTrigger> selectedItems = panelItems.getSelected();
                    archmap.put("Item", selectedItems);
                    dm.accessFeatureTriggerLibrary().addToStorage(selectedItems);
                }

                if (panelTraits != null) {
                    List<FeatureTrigger> selectedTraits = panelTraits.getSelected();
                    archmap.put("Trait", selectedTraits);
                    dm.accessFeatureTriggerLibrary().addToStorage(selectedTraits);
                }

                if (panelSpells != null) {
                    List<FeatureBehavior> selectedItems = panelSpells.getSelected();
                    archmap.put("Spell", selectedItems);
                    dm.accessFeatureBehaviorLibrary().addToStorage(selectedItems);
                }

                if (panelCreatures != null) {
                    List<CreatureClassTemplate> selectedItems = panelCreatures.getSelected();
                    archmap.put("CreatureClassTemplate", selectedItems);
                    dm.accessCreatureClassTemplateLibrary().addToStorage(selectedItems);
                }

                resourceLoader.archive(archmap);
                dm.accessCreatureClassTemplateLibrary().syncToCreatureClassBinder(true);
                dm.refreshRulesConsoles();

                JFXThread.runSafe(() -> instance.closeWindow());
            } catch (UserVisibleException e) {
                // The error dialog is anchored on tabPane. The buttons are enabled again on the FX
                // thread so the user can retry.
                JFXDialog.error(tabPane, e.getMessage(), e);
                JFXThread.runSafe(() -> setDisableButtons(false));
            } finally {
                dm.removeBlockRulesConsoles();
            }
        }

    }

}
