/*
 * An abstract JavaFX view of library objects: a filtered table with a search box above it and a
 * strip of action buttons below it, all inside a blocker region. Each button reads the table's
 * live selection, warns if it is empty, sometimes asks for confirmation, and then binds a
 * BlockerTask to the blocker. Each task calls the shared CommonRulesLibrary and then the
 * subclass's runRefreshTask to reload the rows. The enabled column and the name column write to
 * the library the same way. buildNode has to run before any run…Task method, because it creates
 * the _table and _blocker fields those methods use; the library field is not set in this class, so
 * it must be assigned before a task or the import runs.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.common;

import com.ralvavia.jfx.node.table.LoseFocusCommitTextCell;
import com.ralvavia.jfx.node.table.NodeTableCell;
import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.BlockableFilteredTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.util.ToFileExporter;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.mesamundi.jfx.thread.BlockerTask;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.CreateCreatureTask;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public abstract class CommonLibraryTableWrap<T extends LibraryObject> extends BlockableFilteredTableWrap<T> implements TableUpdateRequiredListener {
    private final static Logger lg = Logger.getLogger(CommonLibraryTableWrap.class);

    protected abstract List<String> resolveFilterMatchers(T lo);

    /**
     * No-op hook that subclasses may override; nothing in this class calls it.
     */
    protected void trigger(T lo) { }

    /**
     * Required by TableUpdateRequiredListener; it is left empty here, so an update notification
     * changes nothing unless a subclass overrides it.
     */
    @Override
    public void update(Object object) { }

    protected DM abstractApp;
    protected FxReplaceableSceneParent parent;
    protected T currentEditing;
    protected ObjectUpdateListener<T> listener;
    /**
     * Starts as an empty set in the constructor; this class never adds to it or reads it.
     */
    protected Set<Integer> linesLockedByEditor;
    /**
     * Always refers to this same object; it is set once in the constructor.
     */
    protected CommonLibraryTableWrap instance;
    protected CommonRulesLibrary library;


    public CommonLibraryTableWrap(DM app, List<T> items, FxReplaceableSceneParent library) {
        // FXCollections.observableArrayList(items) builds a new observable list holding the same
        // elements, so later adds or removes on the caller's list do not reach the table.
        super(FXCollections.observableArrayList(items));
        this.abstractApp = app;
        // The FxReplaceableSceneParent argument is stored as parent, not as the library field,
        // which stays unset here.
        this.parent = library;
        this.instance = this;
        this.linesLockedByEditor = new HashSet<>();
    }


    protected void runUpdateTask(T t) {
        // Binding to the blocker runs the task behind the blocker region; _blocker is null until
        // buildNode has run.
        _blocker.bindTo(new UpdateTask(t));
    }

    protected void runCreateTask() {
        _blocker.bindTo(new CreateTask());
    }

    protected void runCloneTask(List<T> t) {
        _blocker.bindTo(new CloneTask(t));
    }

    /**
     * This wraps the abstract runRefreshTask in a blocker task and resets the filter afterwards.
     * The Refresh button uses it.
     */
    protected void runRefreshBehindBlocker() {
        _blocker.bindTo(new RefreshTask());
    }

    protected void runDeleteTask(List<T> t) {
        // The confirmation runs on the calling thread before the task is created; a cancelled
        // dialog means nothing is deleted and no refresh happens.
        if (JFXDialog.confirm(peekNode(), "Delete selected features")) {
            _blocker.bindTo(new DeleteTask(t));
        }
    }

    protected void runImportTask(List<File> file) {
        // The library field is captured when the task is built, so the import uses whatever
        // library is assigned at click time.
        _blocker.bindTo(new ImportTaskBatch(library, file));
    }

    protected void runEnableTask(List<T> products) {
        if (JFXDialog.confirm(peekNode(), "Enable selected features")) {
            _blocker.bindTo(new EnableTask(products));
        }
    }
    protected void runDisableTask(List<T> products) {
        if (JFXDialog.confirm(peekNode(), "Disable selected features")) {
            _blocker.bindTo(new DisableTask(products));
        }
    }

    protected void runExportTask() {
        // Unlike the other actions, export runs directly on the FX thread without the blocker. A
        // UserVisibleException becomes a warning dialog; other failures are not caught here.
        if (checkIsSelected(_table.getSelectionModel().getSelectedItems())) {
            ToFileExporter<T> fileExporter = new ToFileExporter<>(peekNode().getScene().getWindow(), library);
            try {
                fileExporter.runExport(_table.getSelectionModel().getSelectedItems());
            } catch (UserVisibleException e) {
                JFXDialog.warn(peekNode(), e.getMessage());
            }
        }
    }


    /**
     * It is called from task threads by every BlockerTask in this class, and from the FX thread by
     * the enabled cell's button, so implementations must work from both.
     */
    public abstract void runRefreshTask();

    /**
     * The table with the filter box above and the library buttons below, in the blocker region.
     */
    @Override
    protected Node buildNode() {
        _table = new TableView<>();
        _table.setId("feature_lib_table");
        configureTable(_table);
        // Any add, remove or replace in the unfiltered list reruns updateTable, so a refresh that
        // edits _unfilteredItems is enough to redraw the filtered rows.
        _unfilteredItems.addListener((ListChangeListener<T>) c -> updateTable());
        BorderPane area = new BorderPane(_table);
        area.setTop(buildFilterHBox());
        area.setBottom(buildBottom());
        // The blocker wraps the whole area, filter and buttons included, so a running task blocks
        // input everywhere, not just on the table.
        _blocker = new BlockerRegion(area);
        // This first call fills the table from the initial items; the listener above only reacts
        // to later changes.
        updateTable();
        return _blocker;
    }

    @Override
    protected Node buildBottom() {
        // The buttons appear left to right in this order; subclasses can override the individual
        // create…Button methods to change single buttons.
        return JFXLAF.Pn.buttonStrip(createRefreshButton(), createCreateButton(), createEnableButton(), createDisableButton(), createExportButton(), createImportButton(),
                createCopyButton(), createDeleteButton());
    }


    protected Node buildFilterHBox() {
        HBox filter = new HBox();
        filter.setId("feature_lib_filter_hbox");

        Label label = JFXLAF.ImgLabel.search();
        filter.getChildren().add(label);
        label.setId("feature_lib_filter_image_label");

        Node filterInput = buildFilter();
        filterInput.setId("feature_lib_filter_textwrap");
        filter.getChildren().add(filterInput);
        // The filter input takes all spare width and the search label keeps its natural size.
        HBox.setHgrow(filterInput, Priority.ALWAYS);

        return filter;
    }


    protected TableColumn buildLockColumn() {
        TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
        // The value is isEncrypted(), so a row with true shows the lock image and a row with false
        // shows no graphic.
        col.setCellValueFactory(param -> new ReadOnlyBooleanWrapper(param.getValue().isEncrypted()));
        col.setCellFactory((col2) -> new LockedCell());
        return col;
    }

    protected TableColumn buildEnabledColumn() {
        TableColumn<T, Boolean> col = createBooleanImageColumnTemplate();
        col.setCellValueFactory(param -> new ReadOnlyBooleanWrapper(param.getValue().isEnabled()));
        col.setCellFactory((col2) -> new EnabledCell());
        return col;
    }


    protected TableColumn<T, Boolean> createBooleanImageColumnTemplate() {
        TableColumn<T, Boolean> col = new TableColumn<>();
        // Min and max are both 18, which fixes the width of every boolean image column at 18
        // pixels.
        col.setMinWidth(18);
        col.setMaxWidth(18);
        return col;
    }

    protected TableColumn<T, String> createNameColumn() {
        TableColumn<T, String> colName = new TableColumn<>("Name");
        colName.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getName()));

        colName.setEditable(true);
        // Edits commit through AutocommitFeatureName, which renames the row object and starts an
        // UpdateTask.
        colName.setCellFactory((column) -> new AutocommitFeatureName());
        return colName;
    }

    protected Button createDeleteButton() {
        Button button;
        button = JFXLAF.Bttn.icon("common");

        button.setText("Delete");
        button.setId("feature_lib_del_button");

        button.setOnAction(event -> {
            // The live selection list is handed over as it is. The delete confirmation
            // runs before any task sees it.
            List<T> behaviors = peekTable().getSelectionModel().getSelectedItems();
            if (checkIsSelected(behaviors)) {
                runDeleteTask(behaviors);
            }
        });
        return button;
    }

    protected boolean checkIsSelected(List behaviors) {
        // Both null and an empty list count as no selection: the user gets a warning, and false
        // stops the caller before any task is created.
        if (behaviors == null || behaviors.isEmpty()) {
            JFXDialog.warn(peekNode(), "Select at least one element in table!");
            return false;
        }
        return true;
    }

    protected Button createCopyButton() {
        Button button;
        button = JFXLAF.Bttn.icon("common");

        button.setText("Copy");
        button.setId("feature_lib_copy_button");

        button.setOnAction(event -> {
            List behaviors = peekTable().getSelectionModel().getSelectedItems();
            if (checkIsSelected(behaviors)) {
                // The raw selection list is treated as List<T> without a runtime check; the
                // selection comes from this table, so its elements are the table's items.
                List<T> templatesSelected = behaviors;
                runCloneTask(templatesSelected);
            }
        });
        return button;
    }

    protected Button createEnableButton() {
        Button button;
        button = JFXLAF.Bttn.icon("common");

        button.setText("Enable");
        button.setId("feature_lib_enable_button");

        button.setOnAction(event -> {
            List<T> behaviors = peekTable().getSelectionModel().getSelectedItems();
            if (checkIsSelected(behaviors)) {
                runEnableTask(behaviors);
            }
        });
        return button;
    }
    protected Button createDisableButton() {
        Button button;
        button = JFXLAF.Bttn.icon("common");

        button.setText("Disable");
        button.setId("feature_lib_disable_button");

        button.setOnAction(event -> {
            List<T> behaviors = peekTable().getSelectionModel().getSelectedItems();
            if (checkIsSelected(behaviors)) {
                runDisableTask(behaviors);
            }
        });
        return button;
    }

    protected Button createImportButton() {
        Button button;
        button = JFXLAF.Bttn.icon("common");

        button.setText("Import");
        button.setId("feature_lib_import_button");

        button.setOnAction(event -> {
            FileChooser fileChooser = new FileChooser();
            // The chooser opens in the campaign's root folder and allows several files to be
            // chosen; the XML filter is listed first.
            fileChooser.setInitialDirectory(abstractApp.accessCampaign().getRoot());
            fileChooser.setTitle("Select file(s) to import");
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("XML Files", "*.xml"),
                    new FileChooser.ExtensionFilter("All Files", "*.*")
            );
            List<File> selectedFiles = fileChooser.showOpenMultipleDialog(button.getScene().getWindow());
            // null when the dialog was cancelled
            if (selectedFiles != null) {
                runImportTask(selectedFiles);
            }
        });
        return button;
    }
    protected Button createCreateButton() {
        Button button = JFXLAF.Bttn.icon("common");

        button.setId("feature_lib_create_button");
        button.setText("Create");
        button.setOnAction(event -> {
            runCreateTask();
        });
        return button;
    }

    protected Button createRefreshButton() {
        Button button = JFXLAF.Bttn.icon("common");
        button.setId("feature_lib_refresh_button");

        button.setText("Refresh");
        button.setOnAction(event -> {
            runRefreshBehindBlocker();
        });
        return button;
    }

    protected Button createExportButton() {
        Button button = JFXLAF.Bttn.icon("common");
        button.setId("feature_lib_export_button");

        button.setText("Export");
        button.setOnAction(event -> {
            runExportTask();
        });
        return button;
    }


    /**
     * The class declares its own type parameter T, separate from the outer T, so selected is
     * passed to the library with whatever element type the caller gave.
     */
    protected class DisableTask<T> extends BlockerTask {
        private final List<T> selected;

        protected DisableTask(List<T> selected) {
            this.selected = selected;
        }

        @Override
        protected void performTask() {
            try {
                // On XMLException or IOException the error is only logged: the rows are not
                // refreshed and no dialog is shown.
                library.disable(selected);
                runRefreshTask();
            } catch (XMLException | IOException e) {
                lg.error(e);
            }
        }
    }

    protected class EnableTask<T> extends BlockerTask {
        private final List<T> selected;

        protected EnableTask(List<T> selected) {
            this.selected = selected;
        }

        @Override
        protected void performTask() {
            try {
                // The whole selection goes to enableAndDisableSame in one call, and the table is
                // reloaded only if that call succeeds.
                library.enableAndDisableSame(selected);
                runRefreshTask();
            } catch (XMLException | IOException e) {
                lg.error(e);
            }
        }
    }



    protected class CreateTask<T> extends BlockerTask {
        @Override
        protected void performTask() {
            try {
                // After a successful create, the rows are reloaded and the filter is reset. Copy
                // and refresh reset the filter too; delete, enable, disable and update do not.
                library.createInStorage();
                runRefreshTask();
                peekFilter().reset();
            } catch (UserVisibleException e) {
                lg.error(e);
                // performTask runs off the FX thread, so the warning dialog is handed to
                // JFXThread.runSafe instead of being shown directly.
                JFXThread.runSafe(() -> JFXDialog.warn(peekNode(), e.getMessage()));
            }
        }


    }

    protected class RefreshTask<T> extends BlockerTask {
        @Override
        protected void performTask() {
            try {
                runRefreshTask();
                peekFilter().reset();
            } catch (Exception e) {
                // Every exception from the reload or the filter reset is caught and only logged;
                // the user sees the blocker end with no message.
                lg.error(e);
            }
        }
    }

    private class DeleteTask<T> extends BlockerTask {
        private final List<T> selected;

        private DeleteTask(List<T> selected) {
            this.selected = selected;
        }


        @Override
        protected void performTask() {
            try {
                library.deleteFromStorage(selected);
                runRefreshTask();
            } catch (XMLException | IOException e) {
                lg.error(e);
                // Unlike enable and disable, a failed delete is also reported to the user, with
                // the exception message added to the fixed text.
                JFXThread.runSafe(() -> JFXDialog.warn(peekNode(), "Could not delete selected features: " + e.getMessage()));
            }
        }
    }

    protected class CloneTask<T> extends BlockerTask {
        private final List<T> selected;

        protected CloneTask(List<T> selected) {
            this.selected = selected;
        }

        @Override
        protected void performTask() {
            try {
                library.copyInStorage(selected);
                runRefreshTask();
                peekFilter().reset();
            } catch (UserVisibleException e) {
                lg.error(e);
                JFXThread.runSafe(() -> JFXDialog.warn(peekNode(), e.getMessage()));
            }
        }


    }

    /**
     * This is the only task with a bound on its own T and the only public one; it persists a
     * single object instead of a list.
     */
    public class UpdateTask<T extends LibraryObject> extends BlockerTask {
        private final T selected;

        protected UpdateTask(T selected) {
            this.selected = selected;
        }

        @Override
        protected void performTask() {
            try {
                // The update persists the object as it was already changed in memory. On failure
                // the table is reloaded from storage and the user is warned.
                library.updateInStorage(selected);
                runRefreshTask();
            } catch (IOException | XMLException e) {
                lg.error(e);
                // The reload also runs on failure, so the table shows the stored state again
                // instead of the unsaved in-memory edit, such as a rename.
                runRefreshTask();
                JFXThread.runSafe(() -> JFXDialog.warn(peekNode(), "Could not save changes: " + e.getMessage()));
            }
        }


    }

    /**
     * Shows one styled button per row; clicking it toggles that row's object between enabled and
     * disabled in the library.
     */
    private class EnabledCell extends NodeTableCell<T, Boolean> {

        protected Button _button;

        public EnabledCell() {
            _button = new Button();
        }

        protected final T peek() {
            // getIndex() is the row index in the filtered, displayed list, so it is resolved
            // against the filtered items, not against _unfilteredItems.
            return peekFilteredItem(getIndex());
        }

        protected EventHandler<ActionEvent> peekHandler() {
            return event -> {
                try {
                    T peel = peek();
                    // The current flag decides the call: an enabled object goes to disable, and a
                    // disabled one goes to enableAndDisableSame.
                    if (peel.isEnabled()) {
                        library.disable(peel);
                    } else {
                        library.enableAndDisableSame(peel);
                    }
                    // This reload runs right away on the FX thread in the click handler, without
                    // the blocker. On failure the error is only logged and the rows are not
                    // reloaded.
                    runRefreshTask();
                } catch (IOException | XMLException e) {
                    lg.error(e);
                }
            };
        }

        private void switchStyle(Boolean enabled){
                // Clearing removes every style class, including the button's default one, so
                // afterwards exactly one of the two feature classes is present.
                _button.getStyleClass().clear();
                if (enabled)
                    _button.getStyleClass().add("button-feature-enabled");

                else
                    _button.getStyleClass().add("button-feature-disabled");

        }

        @Override
        protected Node prepGraphic(Boolean item) {
            // The handler is replaced each time the cell is reused, and peekHandler looks up the
            // row at click time, so the click always acts on the row the cell shows now.
            _button.setOnAction(event -> peekHandler().handle(event));
            switchStyle(item);
            return _button;
        }

        @Override
        protected void releaseGraphic() {

        }
    }

    private class AutocommitFeatureName extends LoseFocusCommitTextCell<T> {
        @Override
        public void commitEdit(String text) {
            // The superclass commit runs first, then the row object is renamed in memory;
            // UpdateTask saves the rename, or reloads the rows if saving fails.
            super.commitEdit(text);

            T script = peekRowItem();

            script.setName(text);
            runUpdateTask(script);
        }
    }

    private class LockedCell extends NodeTableCell<T, Boolean> {

        private Label imageView;

        public LockedCell() {
            imageView = JFXLAF.ImgLabel.lock();
        }

        protected final T peek() {
            return peekFilteredItem(getIndex());
        }

        @Override
        protected Node prepGraphic(Boolean item) {
            // A true value shows the shared lock label; null means the cell shows no graphic.
            if (item) {
                return imageView;
            }
            return null;
        }

        @Override
        protected void releaseGraphic() {
        }
    }


    /**
     * Imports a batch of chosen files. Each file is read first as a library object and, if that
     * fails, as a creature template. Library objects go to an import window, and creatures are
     * handed to CreateCreatureTask.
     */
    protected class ImportTaskBatch extends BlockerTask {
        private final List<File> file;
        private final CommonRulesLibrary rulesLibrary;

        public ImportTaskBatch(CommonRulesLibrary rulesLibrary, List<File> file) {
            this.file = file;
            this.rulesLibrary = rulesLibrary;
        }

        @Override
        protected void performTask() {
            // File parsing runs on the task thread; saving and the window run inside JFXThread.runSafe.
            List<LibraryObject> imported = new ArrayList<>();
            List<CreatureTemplate> creatures = new ArrayList<>();
            List<String> failed = new ArrayList<>();
            for(File f : file) {
                try {
                    // Any exception here, including a ClassCastException when the result is not a
                    // LibraryObject, sends the file on to the creature attempt.
                    LibraryObject behavior = (LibraryObject) rulesLibrary.importFromXML(f);
                    imported.add(behavior);
                } catch (Exception e) {
                    // not a library object; try reading it as a creature
                    try {
                        CommonXMLExporter importer = new CommonXMLExporter();
                        Object ct = importer.importFromXML(f);
                        // A file that parses but is not a CreatureTemplate is dropped without
                        // notice: it is neither imported nor listed as failed.
                        if(ct instanceof CreatureTemplate)
                            creatures.add((CreatureTemplate) ct);
                    }catch (Exception et){
                        // If both attempts fail, the traces of both attempts are printed and
                        // the file is reported to the user.
                        e.printStackTrace();
                        et.printStackTrace();
                        // Example: for a.xml (a library object), b.xml (a creature) and c.xml
                        // (neither parses), imported holds a, creatures holds b, and failed holds
                        // "c.xml", so the dialog reads "Could not import: c.xml".
                        failed.add(f.getName());
                    }
                }
            }

            // The three lists are filled completely before this FX-thread block runs, and the
            // block only reads them.
            JFXThread.runSafe(() -> {
                if(!failed.isEmpty())
                    JFXDialog.warn(peekNode(), "Could not import: " + String.join(", ", failed));
                if(!creatures.isEmpty()){
                    for(CreatureTemplate ct : creatures){
                        System.out.println("attempting to save " + ct.getName());
                        // Each template is passed with the app and the app's blocker view; the two
                        // boolean flags are passed as they are.
                        CreateCreatureTask task = new CreateCreatureTask(abstractApp, ct, abstractApp.accessAppBlockerView(), false,true);
                    }
                }
                // The window is opened even when imported is empty, for example when every file
                // was a creature or failed.
                new ImportLibraryWindow(abstractApp, imported);
            });
        }
    }
}
