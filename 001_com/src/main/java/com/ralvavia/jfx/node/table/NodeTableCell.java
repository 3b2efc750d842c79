package com.ralvavia.jfx.node.table;

import javafx.scene.Node;
import javafx.scene.control.TableCell;

/**
 * A table cell that shows a node made from its item, and releases it when the cell empties.
 */
public abstract class NodeTableCell<S, T> extends TableCell<S, T> {
	protected abstract Node prepGraphic(T item);

	protected abstract void releaseGraphic();

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		setText(null);
		if (empty || null == item) {
			releaseGraphic();
			setGraphic(null);
		} else
			setGraphic(prepGraphic(item));
	}
}
