/*
 * Shows the feature-trigger library as a filterable JavaFX table whose rows can be enabled,
 * locked, synced with creatures and opened in a pool editor. buildNode places the table, the
 * filter bar and a button strip inside a BlockerRegion. Slow library work (reload, create, sync
 * all) runs as BlockerTask instances bound to that region. Each refresh reloads the library from
 * storage and fetches its "Trait" triggers. It then replaces the unfiltered item list on the FX
 * thread, and that list's change listener redraws the table. Text-cell edits and update() calls
 * both go through runUpdateTask, and linesLockedByEditor keeps at most one editor window open per
 * row index.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.jfx.node.table.LoseFocusCommitTextCell;
import com.ralvavia.jfx.node.table.NodeTableCell;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.common.CommonLibraryTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AssignAndEditPoolWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.sync.SyncCreatureWindowFX;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.sync.LibrarySynchronizationTool;
import com.mesamundi.jfx.node.table.FilteredTableWrap;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.mesamundi.jfx.thread.BlockerTask;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.thread.JFXThreadSafe;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.dm.DM;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

import org.apache.log4j.Logger;

/**
 * Generic over the trigger type so subclasses can add their own columns and filter slots; T is
 * also the target of the unchecked casts in update() and RefreshTask.
 */
public class FeatureTriggerTableWrap<T extends FeatureTrigger> extends CommonLibraryTableWrap<T> {
    private static final Logger lg = Logger.getLogger(FeatureTriggerTableWrap.class);
    /**
     * One list shared by all rows and refilled by resolveFilterMatchers, so each returned result
     * is overwritten by the next call and has to be read before then.
     */
    protected final List<String> _matches;

    /**
     * matchesColumnsSize sets how many filter slots the shared list holds; it must be at least
     * three, because resolveFilterMatchers reads slots 0 to 2 unconditionally.
     */
    public FeatureTriggerTableWrap(final DM app, List<T> items, final FxReplaceableSceneParent featureLibrary, int matchesColumnsSize) {
        super(app, items, featureLibrary);
        // Points the inherited library field at the app's feature-trigger library.
        this.library = app.accessFeatureTriggerLibrary();
        System.out.println("matchesColumnsSize: " + matchesColumnsSize);
        // This class fills three slots (name, source and product); a subclass may ask for more.
        _matches = FilteredTableWrap.buildReusableMatches(matchesColumnsSize);
    }


    @Override
    protected List<String> resolveFilterMatchers(T item){
        if (_matches.get(0) != null) {
            _matches.set(0,item.getName());
        }
        if (_matches.get(1) != null) {
            _matches.set(1,item.getSource());
        }
        if (_matches.get(2) != null){
            _matches.set(2,item.getProduct());
        }
        return _matches;
    }

    @Override
    protected void trigger(FeatureTrigger featureTrigger) {

    }

    @Override
    protected void configureTable(TableView<T> table) {
        ObservableList<TableColumn<T, ?>> columns = table.getColumns();
        addColumns(columns);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setEditable(true);
        // A double click on a selected row opens the pool editor for that trigger; the selected
        // index becomes the lock key inside runEdit.
        table.setOnMouseClicked(event -> {
            T trigger = table.getSelectionModel().getSelectedItem();

            // Handle Double Click
            if (event.getClickCount() == 2 && trigger != null) {
                this.currentEditing = trigger;
                JFXThread.runSafe(() -> runEdit(trigger, table.getSelectionModel().getSelectedIndex()));
            }
        });
    }

    /**
     * The order of the add calls is the on-screen column order; subclasses override this to insert
     * columns, as GenericTraitTableWrap does with Category.
     */
    protected void addColumns(ObservableList<TableColumn<T, ?>> columns) {
        columns.add(buildEnabledColumn());
        columns.add(createNameColumn());
        columns.add(createSourceColumn());
        columns.add(createProductColumn());
        columns.add(buildLockColumn());
        columns.add(buildSyncColumn());
        columns.add(editFeatureTriggerColumn());
    }

    /**
     * Allows at most one editor per row index: the index goes into linesLockedByEditor before the
     * window is built and is removed only when its stage hides, so another double click or edit
     * press on that row does nothing meanwhile.
     */
    private void runEdit(final T trigger, final Integer index) {
        if (!linesLockedByEditor.contains(index)) {
            linesLockedByEditor.add(index);
            List<Feature> featureList = new ArrayList<>();
            // The editor's feature choices are the features of every cloned behavior in the
            // behavior library.
            for (FeatureBehavior behavior : abstractApp.accessFeatureBehaviorLibrary().getClonedFeatureBehaviors()) {
                featureList.add(behavior.getFeature());
            }
            List<Pool> localPools = new ArrayList<>();
            // The window gets a fresh empty pool list, and this wrap is registered as its listener
            // before build() is called.
            AssignAndEditPoolWindow poolWindow = new AssignAndEditPoolWindow(trigger, localPools, featureList, abstractApp, false);
            poolWindow.getListeners().add(this);
            poolWindow.build();
            poolWindow.getStage().setOnHiding(event -> linesLockedByEditor.remove(index));
        }
    }

    protected TableColumn editFeatureTriggerColumn() {
        TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
        // The cell value is the trigger's isEditable flag, so the edit button is greyed out on
        // locked rows.
        col.setCellValueFactory(param -> new ReadOnlyBooleanWrapper(param.getValue().isEditable()));
        col.setCellFactory(column -> new EditCell());

        return col;
    }

    protected TableColumn<T, ?> buildSyncColumn() {
        TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
        // The sync button follows isEnabled, not isEditable, so a disabled trigger can't be synced
        // from its row.
        col.setCellValueFactory(param -> new ReadOnlyBooleanWrapper(param.getValue().isEnabled()));
        col.setCellFactory(column -> new SyncCell());

        return col;
    }

    protected TableColumn<T, String> createSourceColumn() {
        TableColumn<T, String> colName = new TableColumn<>("Source");
        colName.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getSource()));
        colName.setEditable(false);
        // Its cells commit on focus loss through AutocommitFeatureTriggerSource, which writes the
        // text back to the trigger and saves it.
        colName.setCellFactory(column -> new AutocommitFeatureTriggerSource());

        return colName;
    }

    protected TableColumn<T, String> createProductColumn() {
        TableColumn<T, String> colName = new TableColumn<>("Module/Product");
        colName.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getProduct()));
        colName.setEditable(false);
        colName.setCellFactory(column -> new AutocommitFeatureTriggerProduct());

        return colName;
    }

    @Override
    protected Node buildBottom() {
        // Buttons appear in the order of these arguments, with Sync All between Disable and
        // Export.
        FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(
                createRefreshButton(),
                createCreateButton(),
                createEnableButton(),
                createDisableButton(),
                createSyncAllButton(),
                createExportButton(),
                createImportButton(),
                createCopyButton(),
                createDeleteButton());

        buttonsPane.setId("feature_lib_bottom_buttons_flowpane");

        return buttonsPane;
    }

    private Button createSyncAllButton() {
        Button button = JFXLAF.Bttn.icon("common");

        button.setId("feature_lib_sync_button");

        button.setText("Sync All");
        button.setOnAction(event -> {
            // Sync all starts only after the user confirms, and it runs as a task bound to the
            // blocker so the area is covered while the library syncs.
            if (JFXDialog.confirm(peekNode(), "Sync all creatures with library ?")) {
                _blocker.bindTo(new SyncAllTask());
            }
        });

        return button;
    }

    @Override
    final protected Node buildNode() {
        //Initialize Data Table View
        _table = new TableView<>();
        _table.setId("feature_lib_table");
        configureTable(_table);
        // The table gets its own copy of _unfilteredItems; updateTable(), called by the listener
        // below on each change, keeps it in step.
        _table.setItems(FXCollections.observableArrayList(_unfilteredItems));

        _unfilteredItems.addListener((ListChangeListener<T>) c -> {
            lg.trace("Change to _unfilteredItems");
            updateTable();
        });

        BorderPane area = new BorderPane(_table);

        area.setId("feature_lib_main_border_panel");
        area.setTop(buildFilterHBox());
        area.setBottom(buildBottom());
        // The blocker region, not the border pane, is returned so that bound tasks cover the whole
        // area.
        _blocker = new BlockerRegion(area);
        // Deferred with runSafeLater so the first refresh is bound after _blocker exists and the
        // node has been returned.
        JFXThread.runSafeLater(() -> _blocker.bindTo(new FeatureTriggerTableWrap.RefreshTask()));

        return _blocker;
    }

    @Override
    protected void runCreateTask() {
        _blocker.bindTo(new FeatureTriggerTableWrap.CreateTask());
    }

    @Override
    public void runRefreshTask() {
        // Before buildNode has run there is no blocker to bind a task to; currentEditing is
        // cleared in both cases.
        if (_blocker != null) {
            _blocker.bindTo(new FeatureTriggerTableWrap.RefreshTask());
        } else {
            new FeatureTriggerTableWrap.RefreshTask();
        }
        this.currentEditing = null;
    }

    @JFXThreadSafe
    private void updateTable(final List<T> FeatureTriggers) {
        JFXThread.runSafe(() -> {
            peekUnfilteredItems().setAll(FeatureTriggers);
            updateTable();
            notifyInvalidationListeners();
        });
    }

    @Override
    public void update(Object o) {
        // Only trigger objects start an update and any other argument is ignored; the cast to T is
        // unchecked.
        if (o instanceof FeatureTrigger) {
            runUpdateTask((T) (FeatureTrigger) o);
        }
    }

    private void handleSyncCellCall(FeatureTrigger peeked) {
        // Collects the creatures that use this trigger, then blocks in showAndWait until the user
        // closes the window. Next it applies the sync with the chosen creatures and the window's
        // library and map flags. Only then does it broadcast the change and refresh the rules
        // consoles.
        Set<GenericCreatureModel> creatureModels = LibrarySynchronizationTool.findCreaturesWith(peeked, abstractApp);
        SyncCreatureWindowFX window = new SyncCreatureWindowFX(creatureModels, JFXDialog.findWindow(instance.peekNode()));

        window.showAndWait();
        abstractApp.accessFeatureTriggerLibrary().performSyncSequence(peeked, window.getSelected(), window.isUpdateLib(), window.isUpdateMap());
        abstractApp.accessFeatureTriggerLibrary().broadcastChanges();
        abstractApp.refreshRulesConsoles();
    }

    /**
     * Each cell builds one button and reuses it as the cell is reused for other rows; prepGraphic
     * resets only its disabled state and its action.
     */
    private class SyncCell extends NodeTableCell<T, Boolean> {
        protected Button _button;

        public SyncCell() {
            _button = JFXLAF.Bttn.icon("sync");
        }

        final protected FeatureTrigger peek() {
            // getIndex() is the table row index, so it is looked up in the filtered list that the
            // table displays.
            return FeatureTriggerTableWrap.this.peekFilteredItem(getIndex());
        }

        protected EventHandler<ActionEvent> peekHandler() {
            return event -> {
                handleSyncCellCall(peek());
            };
        }

        @Override
        protected Node prepGraphic(Boolean item) {
            _button.setDisable(!item);
            _button.setOnAction(event -> peekHandler().handle(event));
            return _button;
        }

        @Override
        protected void releaseGraphic() {
        }
    }

    private class CreateTask extends BlockerTask {
        protected CreateTask() {

        }

        @Override
        protected void performTask() {
            // Creates a new "Trait" trigger in storage, then queues a refresh and resets the
            // filter.
            abstractApp.accessFeatureTriggerLibrary().createInStorage("Trait");
            runRefreshTask();
            peekFilter().reset();
        }

    }

    private class EditCell extends NodeTableCell<T, Boolean> {
        protected Button _button;

        public EditCell() {
            _button = JFXLAF.Bttn.icon("edit");
        }

        final protected FeatureTrigger peek() {
            return FeatureTriggerTableWrap.this.peekFilteredItem(getIndex());
        }

        protected EventHandler<ActionEvent> peekHandler() {
            return event -> {
                // Checked again at click time, because the button state reflects isEditable as of
                // the last redraw; a locked row shows an info dialog instead of opening the
                // editor.
                if (peek().isEditable()) {
                    currentEditing = (T) peek();
                    runEdit(currentEditing, getIndex());
                } else {
                    JFXDialog.info(this, "This element is locked!");
                }
            };
        }

        @Override
        protected Node prepGraphic(Boolean item) {
            _button.setDisable(!item);
            _button.setOnAction(event -> peekHandler().handle(event));
            return _button;
        }

        @Override
        protected void releaseGraphic() {
        }
    }

    private class AutocommitFeatureTriggerProduct extends LoseFocusCommitTextCell<T> {
        @Override
        public void commitEdit(String text) {
            // super.commitEdit runs first; then the new text is stored on the row's trigger and
            // saved by runUpdateTask.
            super.commitEdit(text);
            T FeatureTrigger = peekRowItem();
            FeatureTrigger.setProduct(text);
            runUpdateTask(FeatureTrigger);
        }
    }

    private class AutocommitFeatureTriggerSource extends LoseFocusCommitTextCell<T> {
        @Override
        public void commitEdit(String text) {
            // Same order as the product cell, but the text is stored as the trigger's source.
            super.commitEdit(text);
            T FeatureTrigger = peekRowItem();
            FeatureTrigger.setSource(text);
            runUpdateTask(FeatureTrigger);
        }
    }

    private class SyncAllTask extends BlockerTask {
        @Override
        protected void performTask() {
            // Runs off the FX thread inside the blocker after the Sync All confirmation.
            abstractApp.accessFeatureTriggerLibrary().forceSyncAll();
        }
    }

    private class RefreshTask extends BlockerTask {
        @Override
        protected void performTask() {
            // The library is reloaded and refreshed before the list is read, so the table shows
            // what storage now holds.
            abstractApp.accessFeatureTriggerLibrary().reloadFromStorage();
            abstractApp.accessFeatureTriggerLibrary().refreshAfterStorageChanged();
            // Only triggers of type "Trait" are listed, and the raw cast lets the library's list
            // pass as List<T> without checking its elements.
            updateTable((List<T>) (List) abstractApp.accessFeatureTriggerLibrary().getFeatureTriggers("Trait"));
        }
    }
}
