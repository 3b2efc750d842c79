/*
 * Opens a window that edits one feature trigger together with the pools assigned to it. The first
 * tab holds an item or trait editor panel for the trigger, each assigned pool gets a closable tab
 * with its own pool editor panel, and a last "+" tab lists library pools that can be added. Pool
 * edits go into a working list and a parallel panel list that follow the pool tabs in order. Only
 * OK copies the working list into the trigger, saves the trigger and every pool panel, and
 * notifies the listeners.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.FeatureTriggerEditorPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.ItemEditorPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.TraitEditorPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.mesamundi.jfx.JFXCommon;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.sengent.common.ObjectLibrary;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.DMContent_Items;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class AssignAndEditPoolWindow extends AbstractPoolEditorWindow {
    private TabPane tabPane;
    /**
     * Working copy of the trigger's pools, in the same order as the pool tabs and as
     * editorParentPanels; only the OK handler writes it back to the trigger.
     */
    private List<Pool> poolsSelected;
    /**
     * The trigger's own list from getPools, kept so that OK can refill it in place.
     */
    private List<Pool> assigned;   //assigned pools
    private List<Pool> local;
    private List<Feature> availableFeatures;
    /**
     * One panel per pool tab, indexed like poolsSelected; removeTab relies on the two lists
     * staying aligned.
     */
    private List<PoolEditorParentPanel> editorParentPanels = new ArrayList<>();

    /**
     * The selector tab, kept as a field so pushToTabsPane can move it back to the end.
     */
    private Tab plus;
    private FeatureTrigger current;
    private FeatureTriggerEditorPanel triggerEditorPanel;
    private Scene scene;
    /**
     * When true, OK leaves a trigger that has no id without one instead of giving it a random
     * UUID; the flag is also passed to the trait and pool panels.
     */
    private boolean inLibrary;


    public AssignAndEditPoolWindow(FeatureTrigger trigger, List<Pool> local, List<Feature> availableFeatures, AbstractApp app, boolean inLibrary) {
        this.local = local;
        assigned = trigger.getPools();
        // Copied so that adding and closing pool tabs leaves the trigger's list alone until OK;
        // Cancel just closes the stage and the trigger keeps its old pools.
        poolsSelected = new ArrayList<>(assigned);
        abstractApp = app;
        current = trigger;
        this.availableFeatures = availableFeatures;
        this.inLibrary = inLibrary;

    }

    private Pane buildFeatureTriggerEditorPane() {

        // Only item templates and generic traits get a panel here, and the branch taken decides
        // which editor the first tab shows.
        if (current instanceof ItemTemplate) {

            Optional<Function<Short, Optional<Short>>> browser = Optional.empty();
            // The item browser is offered only when the app is a DM; otherwise the panel gets an
            // empty Optional.
            if (abstractApp instanceof DM) {
                browser = DMContent_Items.callItemBrowser((DM) abstractApp, null);
            }

            triggerEditorPanel = new ItemEditorPanel(abstractApp.accessImageProvider(), browser);

        } else if (current instanceof GenericTrait) {

            // The names of all library triggers of type Trait go to the trait panel as a set, so
            // duplicate names collapse to one.
            List<String> triggerNames = abstractApp.accessFeatureTriggerLibrary().getAllTriggerNames("Trait");

            triggerEditorPanel = new TraitEditorPanel(new HashSet<>(triggerNames), inLibrary);

        }

        // The panel gets this window as its parent before its pane is built from the trigger.
        triggerEditorPanel.setParent(this);

        return triggerEditorPanel.buildPane(current);
    }

    private Node buildFooterButtons() {
        cancel = JFXLAF.Bttn.icon("common");
        cancel.setId("feature_lib_edit_add_button");
        cancel.setText("Cancel");
        cancel.setOnAction(event -> stage.close());
        ok = JFXLAF.Bttn.icon("ok");
        ok.setId("feature_lib_edit_add_button");
        ok.setText("      ");
        ok.setOnAction(event -> {
            // The pools and the id are set on the trigger before it is saved and stored.
            // Cleared and refilled in place rather than reassigned, so the change lands in the
            // list the trigger returned from getPools.
            assigned.clear();
            assigned.addAll(poolsSelected);

            // A trigger with a null id edited outside the library gets a random UUID; an existing
            // id is never replaced.
            if (current.getId() == null && !inLibrary) {
                current.setId(UUID.randomUUID().toString());
            }

            // Each pool panel saves its logic and the listeners hear about its pool before any of
            // them hears about the trigger, so with pools A and B and one listener that listener
            // gets three updates: A, B, then the trigger.
            triggerEditorPanel.saveData(current);
            for (PoolEditorParentPanel p : editorParentPanels) {
                p.savePoolLogic();
                for (TableUpdateRequiredListener listener : listeners) {
                    listener.update(p.getPool());
                }
            }
            for (TableUpdateRequiredListener listener : listeners) {
                listener.update(current);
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

        tabPane = JFXLAF.Tabs.defaultStyle();
        // Tab order is fixed: trigger editor first, then one tab per selected pool in list order,
        // then the + tab last; the offset in removeTab depends on this order.
        tabPane.getTabs().addAll(buildTriggerEditorTab());

        for (Pool pool : poolsSelected) {
            tabPane.getTabs().add(createTabFor(pool));
        }

        plus = buildSelectorTab();
        tabPane.getTabs().add(plus);

        VBox vox = new VBox();
        vox.getChildren().add(tabPane);
        vox.getChildren().add(buildFooterButtons());
        // The whole content is wrapped in a BlockerRegion, stored in the inherited _blocker field,
        // and that region becomes the scene root.
        _blocker = new BlockerRegion(vox);

        // The scene size comes from getWidth and getHeight, truncated to int.
        this.scene = new Scene(_blocker, getWidth().intValue(), getHeight().intValue());
        JFXLAF.loadCSS(this.scene);
        JFXCommon.loadCSS(this.scene, JFXLAF.peekCSS());
        stage.setTitle(title);
        stage.setScene(scene);
        stage.sizeToScene();
        stage.show();
        return stage;
    }

    private Tab buildTriggerEditorTab() {
        // The trigger type string serves as both the tab title and the tab id.
        Tab tab = new Tab(current.getTriggerType());
        tab.setContent(buildFeatureTriggerEditorPane());
        tab.setClosable(false);
        tab.setId(current.getTriggerType());
        return tab;
    }


    private Tab buildSelectorTab() {
        Tab tab = new Tab("+");

        GridPane gridPane = getSelectorPane();
        gridPane.requestLayout();
        tab.setContent(gridPane);
        tab.setClosable(false);
        tab.setId("+");

        return tab;

    }

    private GridPane getSelectorPane() {
        GridPane gridPane = JFXLAF.Pn.Grd.normal();

        Label templatesLabel = JFXLAF.Lbl.Sty.sectionHeader("From Library");
        ListView<Node> listTemplates = new ListView<>();
        JFXLAF.ListViews.defaultStyle(listTemplates);

        // The cast requires getPools to return an ArrayList, or a ClassCastException is thrown;
        // the list shown is what deepCloneUsingSerialization returns, not the library's list
        // object itself.
        ArrayList<Pool> libClonePool = (ArrayList<Pool>) ObjectLibrary.deepCloneUsingSerialization(((ArrayList<Pool>) abstractApp.accessPoolLibrary().getPools()));


        buildListContent(listTemplates, libClonePool);


        gridPane.add(templatesLabel, 0, 0);
        gridPane.add(listTemplates, 0, 1);
        GridPane.setHgrow(listTemplates, Priority.ALWAYS);
        GridPane.setVgrow(listTemplates, Priority.ALWAYS);

        return gridPane;
    }

    private void buildListContent(ListView<Node> listView, List<Pool> pools) {
        ObservableList<Node> list = FXCollections.observableArrayList();

        // Each list item is a ready-made AddPoolListCell node rather than a Pool.
        for (Pool layer : pools) {
            list.add(new AddPoolListCell(layer));
        }

        listView.setItems(list);

        // Cells show the item node as their graphic with no text; empty cells clear the graphic so
        // a reused cell stops showing a node from an earlier row.
        listView.setCellFactory(view -> {
            return new ListCell<Node>() {
                @Override
                protected void updateItem(Node item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(null);
                    if (empty) {
                        setGraphic(null);
                    } else {
                        setGraphic(item);
                    }
                }
            };
        });
    }

    public void pushToTabsPane(Tab tab) {
        // Removing and re-adding + keeps it last, so a new pool tab lands after the existing pool
        // tabs; the + tab is then selected again.
        tabPane.getTabs().remove(plus);
        tabPane.getTabs().add(tab);
        tabPane.getTabs().add(plus);
        tabPane.getSelectionModel().select(plus);
    }

    /**
     * Called from a pool tab's close request while the tab is still in the pane, so its index is
     * valid: with tabs trigger, A, B, +, closing B gives index 2 and position 1, which removes B's
     * panel and pool entry.
     */
    public void removeTab(Pool pool, Tab tab) {
        // the first tab is the trigger editor, so pool tabs are offset by one
        int position = tabPane.getTabs().indexOf(tab) - 1;
        editorParentPanels.remove(position);
        poolsSelected.remove(position);
    }

    private Tab createTabFor(Pool pool) {
        // The panel is registered in editorParentPanels at creation, so callers must put the pool
        // at the matching spot in poolsSelected, as build does by iterating that list and the Add
        // button does right after.
        PoolEditorParentPanel panel = new PoolEditorParentPanel(pool, availableFeatures, abstractApp, inLibrary);
        editorParentPanels.add(panel);

        Tab tab = new Tab();

        tab.setText(pool.getName());
        tab.setContent(panel.build());
        tab.setClosable(true);
        // Closing the tab drops its pool and panel from the working lists.
        tab.setOnCloseRequest(event -> removeTab(pool, tab));
        tab.setId(pool.getName());
        return tab;
    }

    /**
     * One row of the selector list: an Add button followed by the pool's name.
     */
    class AddPoolListCell extends HBox {
        private Label poolName;
        private Button addButton;

        private Pool pool;

        public AddPoolListCell(Pool pool) {
            this.pool = pool;
            init();
        }

        private void init() {
            poolName = JFXLAF.Lbl.Sty.sectionHeader(pool.toString());
            addButton = JFXLAF.Bttn.normal();
            addButton.setText("Add");
            // Each click appends a new tab first and then the pool to poolsSelected, so clicking
            // twice adds the same pool twice.
            addButton.setOnAction(event -> {
                AssignAndEditPoolWindow.this.pushToTabsPane(AssignAndEditPoolWindow.this.createTabFor(pool));
                AssignAndEditPoolWindow.this.poolsSelected.add(pool);
            });
            getChildren().addAll(addButton, poolName);

        }

    }


}
