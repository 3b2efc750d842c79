package com.calsatro.lf.table;

import java.util.Collections;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

/**
 * A table sortable on its columns, selected by model row so sorting never picks the wrong row.
 */
public class MultiSortTable extends JTable {
	public MultiSortTable() {
		setAutoCreateRowSorter(true);
	}

	public MultiSortTable(TableModel model) {
		super(model);
		setAutoCreateRowSorter(true);
	}

	/**
	 * @param status 1 sorts the column ascending, -1 descending, 0 leaves it unsorted
	 */
	public void setSortingStatus(int column, int status) {
		SortOrder order = status > 0 ? SortOrder.ASCENDING : status < 0 ? SortOrder.DESCENDING : SortOrder.UNSORTED;
		getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, order)));
	}

	/**
	 * @return the selected row in model terms, or -1
	 */
	public int getSelectedModelRow() {
		int view = getSelectedRow();
		return view < 0 ? -1 : convertRowIndexToModel(view);
	}

	public void setSelectedModelRow(int modelRow) {
		int view = convertRowIndexToView(modelRow);
		getSelectionModel().setSelectionInterval(view, view);
	}

	public void scrollSelectionToVisible() {
		int view = getSelectedRow();
		if (view >= 0)
			scrollRectToVisible(getCellRect(view, 0, true));
	}
}
