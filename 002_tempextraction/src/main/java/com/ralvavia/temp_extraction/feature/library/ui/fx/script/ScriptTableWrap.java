/*
 * Shows the scripts held by the app's script library in a filterable JavaFX table, and lets the
 * user create, copy, import, export, delete, enable or disable them and open them in an editor
 * window. buildNode wraps the table in a BlockerRegion, and every storage change is a BlockerTask
 * bound to that region. Each task calls the library's storage method and then reloads the whole
 * list from storage. The task hands that list to updateTable(List), which replaces the unfiltered
 * items on the FX thread. Editor windows report saved edits back through changed(), which runs the
 * same update-and-reload path. Most actions use _blocker, so buildNode must have run before them.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.script;

import com.ralvavia.jfx.node.table.LoseFocusCommitTextCell;
import com.ralvavia.jfx.node.table.NodeTableCell;
import com.ralvavia.temp_extraction.feature.library.ui.fx.BlockableFilteredTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.script.editor.ScriptEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.util.ToFileExporter;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.mesamundi.jfx.node.table.FilteredTableWrap;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.mesamundi.jfx.thread.BlockerTask;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.thread.JFXThreadSafe;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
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
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.WindowEvent;

import org.apache.log4j.Logger;

public class ScriptTableWrap
        extends BlockableFilteredTableWrap<Script>
        implements ObjectUpdateListener<Script> {
    private static final Logger lg = Logger.getLogger( ScriptTableWrap.class );

    /**
     * One static three-slot list that resolveFilterMatchers reuses for every row and every
     * instance. Each call overwrites it, so the returned list holds only the last item's values
     * until the next call.
     */
    private static final List<String> _matches = FilteredTableWrap.buildReusableMatches( 3 );

    protected DM abstractApp;
    protected FxReplaceableSceneParent parent;
    protected Script currentEditing;
    protected ObjectUpdateListener listener;
    /**
     * Table row indices that currently have an open editor window, keyed by the selected index at
     * the moment the editor opened. runFlow adds an index, and the window's WINDOW_HIDDEN handler
     * removes it, so one row index never has two editors open at once.
     */
    private Set<Integer> linesLockedByEditor;

    public ScriptTableWrap( DM app, List<Script> items, FxReplaceableSceneParent featureLibrary )
    {
        // FXCollections.observableArrayList(Collection) copies the given items, so later changes
        // to the caller's list do not reach this table.
        super( FXCollections.observableArrayList( items ) );

        abstractApp = app;
        parent = featureLibrary;
        listener = this;
        linesLockedByEditor = new HashSet<>();
    }

    @Override
    protected List<String> resolveFilterMatchers( Script item )
    {
        // Slot order is name, product, source; the filter matches typed text against these three
        // values.
        _matches.set( 0, item.getName() );
        _matches.set( 1, item.getProduct() );
        _matches.set( 2, item.getSource() );
        return _matches;
    }

    @Override
    protected void trigger( Script item )
    {
    }

    @Override
    protected void configureTable( TableView<Script> table )
    {
        final TableColumn<Script, String> nameColumn = createNameColumn();
        final TableColumn<Script, String> sourceColumn = createSourceColumn();
        final TableColumn<Script, String> productColumn = createProductColumn();

        ObservableList<TableColumn<Script, ?>> columns = table.getColumns();
        // Column order, left to right: enabled toggle, Name, Source, Product, lock icon, edit
        // button.
        columns.add( buildEnabledColumn() );
        columns.add( nameColumn );
        columns.add( sourceColumn );
        columns.add( productColumn );
        columns.add( buildLockColumn() );
        columns.add( flowColumn() );

        table.setColumnResizePolicy(
                TableView.CONSTRAINED_RESIZE_POLICY );

        table.getSelectionModel().setSelectionMode( SelectionMode.MULTIPLE );
        table.setEditable( true );

        // Opens the editor only on a click count of exactly 2 on a selected, editable script. The
        // selected index becomes the editor-lock key in runFlow.
        table.setOnMouseClicked( t -> {
            final Script behavior = table.getSelectionModel().getSelectedItem();

            if( t.getClickCount() == 2 && behavior != null && behavior.isEditable() ) {
                // currentEditing is set before the editor opens, and runRefreshTask clears it.
                currentEditing = behavior;
                runFlow( table.getSelectionModel().getSelectedIndex(), behavior );
            }

        } );
    }

    protected TableColumn flowColumn()
    {
        // The value is isEditable(), and FlowCell disables its edit button when that value is
        // false.
        final TableColumn<Script, Boolean> col = createBooleanImageColumnTemplate();
        col.setCellValueFactory( param -> new ReadOnlyBooleanWrapper( param.getValue().isEditable() ) );
        col.setCellFactory( column -> new FlowCell() );
        return col;
    }

    protected TableColumn<Script, Boolean> createBooleanImageColumnTemplate()
    {
        // Min and max width are both 18, which pins the icon columns at that width however the
        // constrained resize policy spreads the remaining space.
        final TableColumn<Script, Boolean> col = new TableColumn<>();
        col.setMinWidth( 18 );
        col.setMaxWidth( 18 );
        return col;
    }

    protected TableColumn buildEnabledColumn()
    {
        final TableColumn<Script, Boolean> col = createBooleanImageColumnTemplate();
        col.setCellValueFactory( param -> new ReadOnlyBooleanWrapper( param.getValue().isEnabled() ) );
        col.setCellFactory( column -> new EnabledCell() );
        return col;
    }

    protected TableColumn buildLockColumn()
    {
        final TableColumn<Script, Boolean> col = createBooleanImageColumnTemplate();
        // The value is isEncrypted(), and LockedCell shows the lock label only when it is true.
        col.setCellValueFactory( param -> new ReadOnlyBooleanWrapper( param.getValue().isEncrypted() ) );
        col.setCellFactory( param -> new LockedCell() );
        return col;
    }

    protected TableColumn<Script, String> createSourceColumn()
    {
        TableColumn<Script, String> colGroup = new TableColumn<>( "Source" );
        colGroup.setCellValueFactory(
                param -> new ReadOnlyStringWrapper( param.getValue().getSource() ) );
        colGroup.setEditable( false );
        colGroup.setCellFactory(
                column -> new AutocommitFeatureGroup() );
        return colGroup;
    }

    protected TableColumn<Script, String> createProductColumn()
    {
        TableColumn<Script, String> colGroup = new TableColumn<>( "Product" );
        colGroup.setCellValueFactory(
                param -> new ReadOnlyStringWrapper( param.getValue().getProduct() ) );
        colGroup.setEditable( false );
        colGroup.setCellFactory(
                column -> new AutocommitFeatureProduct() );
        return colGroup;
    }

    protected TableColumn<Script, String> createNameColumn()
    {
        TableColumn<Script, String> colName = new TableColumn<>( "Name" );
        colName.setCellValueFactory( param -> new ReadOnlyStringWrapper( param.getValue().getName() ) );
        colName.setEditable( false );
        colName.setCellFactory(
                column -> new AutocommitFeatureName() );
        return colName;
    }

    /**
     * A null or empty selection shows a warning anchored on this view and returns false. Every
     * selection-based button checks this before it starts a task.
     */
    protected boolean checkIsSelected( final List behaviors )
    {
        if( behaviors == null || behaviors.isEmpty() ) {
            JFXDialog.warn( peekNode(), "Select at least one element in table!" );
            return false;
        }

        return true;
    }

    @Override
    protected Node buildBottom()
    {
        // Buttons appear in the order given: Create, Enable/Disable, Export, Import, Copy, Delete.
        final FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(
                createCreateButton(),
                createEnableButton(),
                createExportButton(),
                createImportButton(),
                createCopyButton(),
                createDeleteButton() );
        buttonsPane.setId( "feature_lib_bottom_buttons_flowpane" );
        return buttonsPane;
    }

    protected Button createDeleteButton()
    {
        final Button button = JFXLAF.Bttn.icon( "common" );
        button.setText( "Delete" );
        button.setId( "feature_lib_del_button" );
        button.setOnAction( event -> {
            // The selection model's selected-items list is passed to the task as it is.
            final List<Script> behaviors = peekTable().getSelectionModel().getSelectedItems();
            if( checkIsSelected( behaviors ) ) {
                runDeleteTask( behaviors );
            }
        } );

        return button;
    }

    protected Button createCopyButton()
    {
        final Button button = JFXLAF.Bttn.icon( "common" );
        button.setText( "Copy" );
        button.setId( "script_lib_copy_button" );
        button.setOnAction( event -> {
            final List<Script> scripts = peekTable().getSelectionModel().getSelectedItems();
            if( checkIsSelected( scripts ) ) {
                runCloneTask( scripts );
            }
        } );

        return button;
    }

    protected Button createEnableButton()
    {
        final Button button = JFXLAF.Bttn.icon( "common" );
        button.setText( "Enable/Disable" );
        button.setId( "feature_lib_enable_button" );
        button.setOnAction( event -> {
            final List<Script> behaviors = peekTable().getSelectionModel().getSelectedItems();
            if( checkIsSelected( behaviors ) ) {
                runEnableTask( behaviors );
            }
        } );

        return button;
    }

    protected Button createImportButton()
    {
        final Button button = JFXLAF.Bttn.icon( "common" );
        button.setText( "Import" );
        button.setId( "feature_lib_import_button" );
        button.setOnAction( event -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle( "Select file(s) to import" );
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter( "XML Files", "*.xml" ),
                    new FileChooser.ExtensionFilter( "All Files", "*.*" ) );
            List<File> selectedFiles = fileChooser.showOpenMultipleDialog( button.getScene().getWindow() );
            // null when the chooser was cancelled
            if( selectedFiles != null )
                runImportTask( selectedFiles );
        } );
        return button;
    }

    protected Button createCreateButton()
    {
        final Button button = JFXLAF.Bttn.icon( "common" );
        button.setId( "feature_lib_create_button" );
        button.setText( "Create" );
        button.setOnAction( event -> runCreateTask() );
        return button;
    }

    protected Button createExportButton()
    {
        final Button button = JFXLAF.Bttn.icon( "common" );
        button.setId( "script_lib_export_button" );
        button.setText( "Export" );
        button.setOnAction( event -> {
            // Export does not go through the blocker. ToFileExporter runs directly in the click
            // handler, and a UserVisibleException it throws becomes a warning dialog.
            if( checkIsSelected( _table.getSelectionModel().getSelectedItems() ) ) {
                final ToFileExporter<Script> fileExporter = new ToFileExporter<>(
                        button.getScene().getWindow(),
                        abstractApp.accessScriptLibrary() );

                try {
                    fileExporter.runExport( _table.getSelectionModel().getSelectedItems() );
                } catch( UserVisibleException e ) {
                    JFXDialog.warn( peekNode(), e.getMessage() );
                }
            }
        } );
        return button;
    }

    @Override
    protected final Node buildNode()
    {
        // The table is built here rather than in the constructor, and configureTable adds the
        // columns, selection mode and the double-click handler.
        _table = new TableView();
        _table.setId( "feature_lib_table" );
        configureTable( _table );

        // The table starts from a copy of _unfilteredItems. Later changes arrive through the
        // listener below, which calls updateTable() on every list change.
        _table.setItems( FXCollections.observableArrayList( _unfilteredItems ) );

        _unfilteredItems.addListener( ( ListChangeListener<Script> ) c -> {
            lg.trace( "Change to _unfilteredItems" );
            updateTable();
        } );

        final BorderPane area = new BorderPane( _table );
        area.setId( "feature_lib_main_border_panel" );

        area.setTop( buildFilterHBox() );
        area.setBottom( buildBottom() );

        // The blocker wraps the whole border pane and is the node returned, so a bound task blocks
        // the filter, table and buttons together.
        _blocker = new BlockerRegion( area );

        // The first load from storage is queued with runSafeLater instead of running inline, so
        // the node is returned before InitTask is bound.
        JFXThread.runSafeLater( () -> _blocker.bindTo( new InitTask() ) );

        return _blocker;
    }

    protected Node buildFilterHBox()
    {
        final HBox filter = new HBox();
        filter.setId( "feature_lib_filter_hbox" );
        final Label label = JFXLAF.ImgLabel.search();
        filter.getChildren().add( label );
        label.setId( "feature_lib_filter_image_label" );
        final Node filterInput = buildFilter();
        filterInput.setId( "feature_lib_filter_textwrap" );
        filter.getChildren().add( filterInput );
        HBox.setHgrow( filterInput, Priority.ALWAYS );

        return filter;
    }

    /**
     * Does nothing if buildNode has not yet created the blocker, but clears currentEditing in
     * either case.
     */
    public void runRefreshTask()
    {
        if( _blocker != null ) {
            _blocker.bindTo( new RefreshTask() );
        }
        currentEditing = null;
    }

    /**
     * Storage tasks call this with a freshly reloaded list. runSafe puts the work on the FX
     * thread. setAll replaces every row, which fires the list listener, then the table is updated
     * again directly and invalidation listeners are notified.
     */
    @JFXThreadSafe
    private void updateTable( final List<Script> scripts )
    {
        JFXThread.runSafe( () -> {
            peekUnfilteredItems().setAll( scripts );
            updateTable();
            notifyInvalidationListeners();
        } );
    }

    private void runUpdateTask( final Script script )
    {
        // Like the other run*Task helpers, this needs _blocker, which buildNode creates.
        _blocker.bindTo( new UpdateTask( script ) );
    }

    private void runCreateTask()
    {
        _blocker.bindTo( new CreateTask() );
    }

    private void runCloneTask( final List<Script> scripts )
    {
        _blocker.bindTo( new CloneTask( scripts ) );
    }

    private void runEnableTask( final List<Script> products )
    {
        // Cancelling the confirmation leaves storage unchanged and binds no task.
        if( JFXDialog.confirm( peekNode(), "Enable/Disable selected features" ) )
            _blocker.bindTo( new EnableTask( products ) );
    }

    private void runDeleteTask( final List<Script> products )
    {
        // Deletion only starts after the user confirms.
        if( JFXDialog.confirm( peekNode(), "Delete selected features" ) )
            _blocker.bindTo( new DeleteTask( products ) );
    }

    private void runImportTask( final File file, final boolean overwrite )
    {
        _blocker.bindTo( new ImportTask( file, overwrite ) );
    }

    /**
     * One confirmation covers the whole batch, and its answer becomes the overwrite flag for every
     * file. For example, answering No for three files binds three ImportTasks with overwrite
     * false, and each of them asks again only if its script is already in the library.
     */
    private void runImportTask( List<File> file )
    {
        if( JFXDialog.confirm( peekNode(), "Do you wish to overwrite existing Features?" ) )
            file.forEach( f -> runImportTask( f, true ) );
        else
            file.forEach( f -> runImportTask( f, false ) );
    }

    private void runFlow( final Integer index, final Script script )
    {
        // If this index already has an open editor, the call returns without opening another one
        // or focusing the existing one.
        if( !linesLockedByEditor.contains( index ) ) {
            linesLockedByEditor.add( index );
            final ScriptEditorWindow editor = new ScriptEditorWindow( script, abstractApp, true );
            // Each change the editor reports goes through changed(), which persists it and reloads
            // the table.
            editor.addListener( object -> changed( ( Script ) object ) );
            // The lock on the index is released when the window built by the editor is hidden,
            // which allows the row to be edited again.
            editor.build().addEventHandler( WindowEvent.WINDOW_HIDDEN, e -> linesLockedByEditor.remove( index ) );
        }
    }

    @Override
    public void changed( final Script behavior )
    {
        runUpdateTask( behavior );
    }

    private class LockedCell extends NodeTableCell<Script, Boolean> {
        /**
         * Created once per cell and returned for every row that cell shows as encrypted.
         */
        private Label imageView;

        public LockedCell()
        {
            imageView = JFXLAF.ImgLabel.lock();
        }

        protected final Script peek()
        {
            return peekFilteredItem( getIndex() );
        }

        @Override
        protected Node prepGraphic( Boolean item )
        {
            // True shows the lock label. False returns null, so the cell has no graphic.
            if( item )
                return imageView;
            else
                return null;
        }

        @Override
        protected void releaseGraphic()
        {
            //Nothing
        }
    }

    private class FlowCell extends NodeTableCell<Script, Boolean> {
        /**
         * One edit-icon button per cell, reused as the table recycles the cell for different rows.
         */
        protected Button _button = JFXLAF.Bttn.icon( "edit" );

        public FlowCell()
        {
            //Nothing
        }

        protected final Script peek()
        {
            return peekFilteredItem( getIndex() );
        }

        /**
         * The handler reads the row script through getIndex() when it is clicked, not when the
         * graphic was prepared. This way a recycled cell always acts on the row it currently
         * shows.
         */
        protected EventHandler<ActionEvent> peekHandler()
        {
            return event -> {
                if( peek().isEditable() ) {
                    currentEditing = peek();
                    final Integer index = getIndex();
                    // Uses the cell's index as the lock key, the same way the double-click path
                    // uses the selected index.
                    runFlow( index, peek() );
                } else
                    JFXDialog.info( this, "This element is locked!" );
            };
        }

        @Override
        protected Node prepGraphic( Boolean item )
        {
            // The cell value is isEditable(), so the button is disabled for non-editable scripts.
            _button.setDisable( !item );
            _button.setOnAction( event -> peekHandler().handle( event ) );
            return _button;
        }

        @Override
        protected void releaseGraphic()
        {
            // Nothing to do
        }
    }

    private class EnabledCell extends NodeTableCell<Script, Boolean> {
        /**
         * A plain button whose look comes only from the style classes set in switchStyle.
         */
        protected Button _button = new Button();

        public EnabledCell()
        {
            //Nothing
        }

        protected final Script peek()
        {
            return peekFilteredItem( getIndex() );
        }

        protected EventHandler<ActionEvent> peekHandler()
        {
            return event -> {
                // Flips the flag on the in-memory script first. UpdateTask then writes it to
                // storage and reloads, and a failed write still reloads from storage.
                peek().setEnabled( !peek().isEnabled() );
                runUpdateTask( peek() );
            };
        }

        private void switchStyle( final Boolean enabled )
        {
            // clear() also drops the default "button" style class, so only the enabled or disabled
            // feature class styles this button.
            _button.getStyleClass().clear();
            if( enabled ) {
                _button.getStyleClass().add( "button-feature-enabled" );
            } else
                _button.getStyleClass().add( "button-feature-disabled" );
        }

        @Override
        protected Node prepGraphic( final Boolean item )
        {
            // A fresh handler is installed each time the graphic is prepared, and it resolves the
            // row through getIndex() at click time.
            _button.setOnAction( event -> peekHandler().handle( event ) );
            switchStyle( item );
            return _button;
        }

        @Override
        protected void releaseGraphic()
        {

        }
    }

    private class AutocommitFeatureGroup extends LoseFocusCommitTextCell<Script> {

        @Override
        public void commitEdit( final String text )
        {
            // The superclass commit runs first. The text is then copied into the row's script,
            // which is saved through UpdateTask and reloaded.
            super.commitEdit( text );
            final Script behavior = peekRowItem();
            behavior.setSource( text );
            runUpdateTask( behavior );
        }
    }

    private class AutocommitFeatureProduct extends LoseFocusCommitTextCell<Script> {

        @Override
        public void commitEdit( final String text )
        {
            super.commitEdit( text );
            final Script script = peekRowItem();
            // The edited text goes into the product field, then the script is saved through
            // UpdateTask.
            script.setProduct( text );
            runUpdateTask( script );
        }
    }

    private class AutocommitFeatureName extends LoseFocusCommitTextCell<Script> {

        @Override
        public void commitEdit( String text )
        {
            super.commitEdit( text );
            Script script = peekRowItem();
            // The edited text goes into the name field, then the script is saved through
            // UpdateTask.
            script.setName( text );
            runUpdateTask( script );
        }
    }

    private class ImportTask extends BlockerTask {
        private final File file;
        /**
         * When true, a script that is already in the library is updated without asking. When
         * false, the user is asked per file.
         */
        private boolean overwrite;

        private ImportTask( final File file, final boolean overwrite )
        {
            this.file = file;
            this.overwrite = overwrite;
        }

        /**
         * Updates the script when the library already holds the same one, and adds it otherwise. A
         * storage failure is logged and shown to the user, and the reload and filter reset still run.
         */
        private void performImport( final Script script )
        {
            try {
                if( abstractApp.accessScriptLibrary().containsSameScript( script ) ) {
                    abstractApp.accessScriptLibrary().updateInStorage( script );
                } else
                    abstractApp.accessScriptLibrary().addToStorage( script );
            } catch( UserVisibleException | IOException | XMLException e ) {
                e.printStackTrace();
                lg.error( e );
                JFXDialog.warn( peekNode(), e.getMessage() );
            }
            // The reload and filter reset run after both success and a caught failure, so the
            // table always shows what storage now holds with no filter applied.
            updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
            peekFilter().reset();
        }

        @Override
        protected void performTask()
        {
            // The whole import runs inside runSafe on the FX thread, so its confirm and warn
            // dialogs can be shown directly, and the XML parsing and storage calls run there too.
            JFXThread.runSafe( () -> {
                try {
                    final Script script = abstractApp.accessScriptLibrary().importFromXML( file );

                    // The confirm only appears for a duplicate when overwrite is false. Declining
                    // skips performImport entirely, so no reload or filter reset happens for that
                    // file.
                    if( abstractApp.accessScriptLibrary().containsSameScript( script ) && !overwrite ) {
                        if( JFXDialog.confirm( peekNode(), "Library already contains same feature! Overwrite?" ) )
                            performImport( script );
                    } else
                        performImport( script );

                } catch( UserVisibleException e ) {
                    // A file that importFromXML rejects with a UserVisibleException is logged and
                    // reported, and the table is left as it was.
                    lg.error( e );
                    e.printStackTrace();
                    JFXDialog.warn( peekNode(), e.getMessage() );
                }
            } );
        }
    }

    private class CloneTask extends BlockerTask {
        private final List<Script> selected;

        private CloneTask( final List<Script> selected )
        {
            this.selected = selected;
        }

        @Override
        protected void performTask()
        {
            try {
                // Scripts are copied one at a time in selection order. A UserVisibleException on
                // any of them stops the remaining copies and skips the reload.
                for( Script script : selected ) {
                    abstractApp.accessScriptLibrary().copyInStorage( script );
                }
                updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
                // The filter is cleared after reloading, so that no filter text leaves a row
                // hidden.
                peekFilter().reset();
            } catch( UserVisibleException e ) {
                lg.error( e );
                // The warning dialog is put on the FX thread through runSafe, as in the other
                // tasks.
                JFXThread.runSafe( () -> JFXDialog.warn( peekNode(), e.getMessage() ) );
            }
        }
    }

    private class CreateTask extends BlockerTask {
        @Override
        protected void performTask()
        {
            try {
                // Asks the library to create a new script in storage, then reloads the full list
                // and clears the filter, so the new row is not hidden by filter text.
                abstractApp.accessScriptLibrary().createInStorage();
                updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
                peekFilter().reset();
            } catch( UserVisibleException e ) {
                lg.error( e );
                JFXThread.runSafe( () -> JFXDialog.warn( peekNode(), e.getMessage() ) );
            }
        }
    }

    private class EnableTask extends BlockerTask {
        private final List<Script> selected;

        private EnableTask( final List<Script> selected )
        {
            this.selected = selected;
        }

        @Override
        protected void performTask()
        {
            // Toggles the enabled flag of every selected script in storage, then reloads. This
            // task catches no exception and does not reset the filter.
            abstractApp.accessScriptLibrary().toggleEnableInStorage( selected );
            updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
        }
    }

    private class DeleteTask extends BlockerTask {
        private final List<Script> selected;

        private DeleteTask( final List<Script> selected )
        {
            this.selected = selected;
        }

        @Override
        protected void performTask()
        {
            try {
                // On an XMLException or IOException the reload is skipped and only a warning is
                // shown, so the table keeps its previous rows.
                abstractApp.accessScriptLibrary().deleteFromStorage( selected );
                updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
            } catch( XMLException | IOException e ) {
                lg.error( e );
                JFXThread.runSafe( () -> JFXDialog.warn( peekNode(), e.getMessage() ) );
            }
        }
    }

    private class UpdateTask extends BlockerTask {
        private final Script selected;

        private UpdateTask( final Script selected )
        {
            this.selected = selected;
        }

        @Override
        protected void performTask()
        {
            try {
                abstractApp.accessScriptLibrary().updateInStorage( selected );
                updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
            } catch( IOException | XMLException e ) {
                e.printStackTrace();
                lg.error( e );
                // Reloading after a failed write replaces the rows with what storage holds. This
                // undoes in-memory edits such as a name typed into a cell or an enabled flag
                // flipped by EnabledCell.
                updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
                JFXThread.runSafe( () -> JFXDialog.warn( peekNode(), e.getMessage() ) );
            }
        }
    }

    private class InitTask extends BlockerTask {
        @Override
        protected void performTask()
        {
            // Initial load bound by buildNode. It replaces the rows copied in the constructor with
            // the current storage contents.
            updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
        }
    }

    private class RefreshTask extends BlockerTask {
        @Override
        protected void performTask()
        {
            // Same full reload as InitTask, bound from runRefreshTask when a refresh is requested
            // from outside.
            updateTable( abstractApp.accessScriptLibrary().reloadFromStorage() );
        }
    }
}
