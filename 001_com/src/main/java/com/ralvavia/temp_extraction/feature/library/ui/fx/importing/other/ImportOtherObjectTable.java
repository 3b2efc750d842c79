/*
 * Shows the given rows in a table, with a checkbox column bound to each row's checked property and
 * a column showing each row's key. Ticking a box writes straight into that property, so checkAll
 * and getSelected, which work on the same row objects, see the user's ticks and the table shows
 * checkAll's changes.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other;

import com.calsatro.d20.dm.dlc.ImportableContent;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;

/**
 * A check table of product files.
 */
public class ImportOtherObjectTable {
	private final List<ImportableContent> _items;

	public ImportOtherObjectTable(List<ImportableContent> items) {
		_items = items;
	}

	public Node buildNode() {
		TableView<ImportableContent> table = new TableView<>(FXCollections.observableArrayList(_items));
		// The table, and the check column below, must be editable for the checkbox cells to write
		// their value back.
		table.setEditable(true);
		TableColumn<ImportableContent, Boolean> check = new TableColumn<>();
		check.setCellValueFactory(p -> p.getValue().checkedProperty());
		check.setCellFactory(CheckBoxTableCell.forTableColumn(check));
		check.setEditable(true);
		TableColumn<ImportableContent, String> name = new TableColumn<>("File");
		name.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getKey()));
		table.getColumns().add(check);
		table.getColumns().add(name);
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		return table;
	}

	public void checkAll(boolean checked) {
		_items.forEach(i -> i.checkedProperty().set(checked));
	}

	/**
	 * @return the keys of the checked files
	 */
	public List<String> getSelected() {
		// Gives the checked keys in the order of the list passed to the constructor.
		return _items.stream().filter(i -> i.checkedProperty().get()).map(ImportableContent::getKey).collect(Collectors.toList());
	}
}
