/*
 * Presents a list as a Swing table model: each row is one list element, the columns are whatever
 * declareColumns returns, and each cell is resolveValue applied to that row's element. assignList
 * must run before the table asks for rows, since the row count and column classes read the list.
 */
package com.calsatro.lf.table;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows are the elements of a list; subclasses name the columns and the cells.
 */
public abstract class AbstractTableModelBackedByList<T> extends AbstractTableModel {
	private List<T> _list;

	protected final void assignList(List<T> list) {
		_list = list;
		fireTableDataChanged();
	}

	public final List<T> accessList() {
		return _list;
	}

	public final T accessRow(int row) {
		return _list.get(row);
	}

	public abstract Object resolveValue(T row, int column);

	public abstract String[] declareColumns();

	@Override
	public int getRowCount() {
		return _list.size();
	}

	@Override
	public int getColumnCount() {
		return declareColumns().length;
	}

	@Override
	public String getColumnName(int column) {
		return declareColumns()[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// The column class is the class of the first non-null value found scanning rows top-down;
		// an empty list or an all-null column gives Object.
		for (T row : _list) {
			Object value = resolveValue(row, column);
			if (null != value)
				return value.getClass();
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return resolveValue(accessRow(row), column);
	}
}
