package com.ralvavia.jfx.node.table;

import com.mesamundi.jfx.node.table.FilteredTableWrap;

import javafx.collections.FXCollections;

/**
 * The program's filtered table: it starts empty, and tells its selection listeners when the rows
 * are being replaced, so they can ignore those changes.
 */
public abstract class D20FilteredTableWrap<T> extends FilteredTableWrap<T> {
	private boolean _cascading;

	protected D20FilteredTableWrap() {
		super(FXCollections.observableArrayList());
	}

	/**
	 * Asks for a double click on a row to trigger it; the base table already triggers on one.
	 */
	protected final void triggerOnDoubleClick() {
	}

	/**
	 * Asks for Enter on a row to trigger it; the base table already triggers on it.
	 */
	protected final void triggerOnEnterKey() {
	}

	/**
	 * @return whether the rows are being replaced
	 */
	protected final boolean isCascading() {
		return _cascading;
	}

	@Override
	public void updateTable() {
		_cascading = true;
		try {
			super.updateTable();
		} finally {
			_cascading = false;
		}
	}
}
