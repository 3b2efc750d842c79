/*
 * Shows feature triggers in a filterable table where each row has a check box, a name and a
 * source, and can be highlighted. Each row is a MergeTableItem holding the trigger and its checked
 * flag. The check box cell writes straight into that flag, and getSelected and checkAll work on
 * the full unfiltered list, so rows hidden by the filter keep and report their state. Filtering
 * matches on name and source through one reusable list.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.merge;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.mesamundi.jfx.node.table.FilteredTableWrap;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.thread.JFXThreadSafe;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.apache.log4j.Logger;

/**
 * Class which presents the list of feature triggers in a table
 */
public class TriggerMergeCheckTable extends FilteredTableWrap<TriggerMergeCheckTable.MergeTableItem> {

    private static final Logger lg = Logger.getLogger(TriggerMergeCheckTable.class);

    /**
     * One static two-slot list is shared by every instance. Slot 0 holds the name and slot 1 holds
     * the source, and both are overwritten on each resolveFilterMatchers call.
     */
    private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(2);

    protected BlockerRegion _blocker;
    protected List<MergeTableItem> items;

    /**
     * The superclass receives an observable copy of items, and the list passed in is kept as is in
     * the items field.
     */
    public TriggerMergeCheckTable(List<MergeTableItem> items) {
        super(FXCollections.observableArrayList(items));

        this.items = items;
    }

    @Override
    protected List<String> resolveFilterMatchers(MergeTableItem item) {
        if (_matches.get(0) != null) {
            _matches.set(0, item.trigger.getName());
        }

        if (_matches.get(1) != null) {
            _matches.set(1, item.trigger.getSource());
        }

        return _matches;
    }

    /**
     * Returns checked rows in unfiltered-list order, including rows the current filter hides. The
     * result is empty when nothing is checked.
     */
    public List<MergeTableItem> getSelected() {
        List<MergeTableItem> items = new ArrayList<>();
        for (MergeTableItem item : this._unfilteredItems) {
            if (item.isChecked) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void configureTable(TableView<MergeTableItem> table) {
        ObservableList<TableColumn<MergeTableItem, ?>> columns = table.getColumns();
        columns.add(this.buildEnabledColumn());
        columns.add(this.createNameColumn());
        columns.add(this.createSourceColumn());

        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        table.setEditable(true);
    }

    /**
     * Changes every unfiltered row, including hidden ones, then refreshes the table so visible
     * check boxes show the new value.
     */
    public void checkAll(boolean value) {
        for (MergeTableItem trigger : this._unfilteredItems) {
            trigger.isChecked = value;
        }
        this.updateTable();
    }

    protected TableColumn<MergeTableItem, MergeTableItem> buildEnabledColumn() {
        TableColumn<MergeTableItem, MergeTableItem> selectedCol = new TableColumn("Select");
        // The cell value is the row item itself rather than a property, which lets CheckBoxCell
        // write isChecked directly into it.
        selectedCol.setCellValueFactory(data -> new ReadOnlyObjectWrapper<MergeTableItem>(data.getValue()));
        selectedCol.setCellFactory(column -> {
            return new CheckBoxCell();
        });
        selectedCol.setMaxWidth(30);
        selectedCol.setMinWidth(30);
        return selectedCol;
    }

    protected TableColumn<MergeTableItem, String> createSourceColumn() {
        TableColumn<MergeTableItem, String> colType = new TableColumn("Source");
        colType.setEditable(false);
        colType.setCellValueFactory(cdf -> new SimpleStringProperty(cdf.getValue().trigger.getSource()));
        return colType;
    }

    protected TableColumn<MergeTableItem, String> createNameColumn() {
        TableColumn<MergeTableItem, String> colName = new TableColumn("Name");
        colName.setCellValueFactory((param) -> new ReadOnlyStringWrapper(param.getValue().trigger.getName()));
        colName.setEditable(false);
        return colName;
    }

    @Override
    protected void trigger(MergeTableItem item) {
        //Nothing to do here
    }

    @Override
    protected final Node buildNode() {
        _table = new TableView<>();
        _table.setId("feature_lib_table");
        _table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        configureTable(_table);
        this._table.setItems(FXCollections.observableArrayList(this._unfilteredItems));

        this._unfilteredItems.addListener((ListChangeListener) c -> {
            lg.trace("Change to _unfilteredItems");
            this.updateTable();
        });

        BorderPane area = new BorderPane(this._table);
        area.setId("feature_lib_main_border_panel");
        area.setBottom(this.buildBottom());
        _blocker = new BlockerRegion(area);
        return _blocker;
    }

    /**
     * Puts a search icon in front of the filter input, which grows to take up any spare width in
     * the row.
     */
    protected Node buildFilterHBox() {
        HBox filter = new HBox();
        filter.setId("feature_lib_filter_hbox");
        Label label = JFXLAF.ImgLabel.search();
        filter.getChildren().add(label);
        label.setId("feature_lib_filter_image_label");
        Node filterInput = this.buildFilter();
        filterInput.setId("feature_lib_filter_textwrap");
        filter.getChildren().add(filterInput);
        HBox.setHgrow(filterInput, Priority.ALWAYS);
        return filter;
    }

    @JFXThreadSafe
    private void updateTable(List<MergeTableItem> behaviors) {
        JFXThread.runSafe(() -> {
            this.peekUnfilteredItems().setAll(behaviors);
            this.updateTable();
            this.notifyInvalidationListeners();
        });
    }

    /**
     * Equality and hashCode use only the trigger, so two rows for equal triggers count as the same
     * even if their checked flag or rowColor differ. rowColor is used only to test whether it is
     * null, which decides the highlight.
     */
    static class MergeTableItem {

        FeatureTrigger trigger;
        boolean isChecked;
        String rowColor;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MergeTableItem)) {
                return false;
            }

            MergeTableItem that = (MergeTableItem) o;

            if (!this.trigger.equals(that.trigger)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return this.trigger.hashCode();
        }
    }

    /**
     * Cells are reused as rows scroll, so the one check box always writes to the item the cell
     * currently shows.
     */
    public static class CheckBoxCell extends TableCell<MergeTableItem, MergeTableItem> {

        private final CheckBox checkBox;

        public CheckBoxCell() {
            this.checkBox = new CheckBox();
            this.checkBox.setOnAction((ActionEvent event) -> {
                getItem().isChecked = checkBox.isSelected();
            });
        }

        @Override
        public void updateItem(MergeTableItem item, boolean empty) {
            super.updateItem(item, empty);

            // The class is added only when it is missing, so it never repeats. removeAll drops
            // every copy when the row has no item or no rowColor.
            if (item != null && item.rowColor != null) {
                if (!getStyleClass().contains("highlightedRow")) {
                    getStyleClass().add("highlightedRow");
                }
            } else {
                getStyleClass().removeAll(Collections.singleton("highlightedRow"));
            }

            // An empty cell shows no check box. A filled cell first sets the box from the row's
            // flag, so a reused cell does not keep the previous row's state.
            if (empty) {
                this.setGraphic(null);
            } else {
                if (item != null) {
                    this.checkBox.setSelected(item.isChecked);
                }
                this.setGraphic(checkBox);
            }
        }
    }
}
