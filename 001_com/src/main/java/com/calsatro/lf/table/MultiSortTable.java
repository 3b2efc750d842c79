package com.calsatro.lf.table;

import javax.swing.JTable;

/**
 * A table sortable on its columns, selected by model row so sorting never picks the wrong row.
 */
public class MultiSortTable extends JTable {
	public MultiSortTable() {
		setAutoCreateRowSorter(true);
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
