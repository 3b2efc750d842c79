package com.ralvavia.jfx.node.table;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * A text cell edited in a field that commits on Enter and when it loses the focus.
 */
public class LoseFocusCommitTextCell<S> extends TableCell<S, String> {
	private TextField _field;

	/**
	 * @return the item of the row the cell shows, or null
	 */
	protected S peekRowItem() {
		return null == getTableRow() ? null : getTableRow().getItem();
	}

	@Override
	public void startEdit() {
		if (!isEditable() || !getTableView().isEditable() || !getTableColumn().isEditable())
			return;
		super.startEdit();
		_field = new TextField(getItem());
		_field.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.ENTER)
				commitEdit(_field.getText());
			else if (e.getCode() == KeyCode.ESCAPE)
				cancelEdit();
		});
		_field.focusedProperty().addListener((obs, was, now) -> {
			if (!now && isEditing())
				commitEdit(_field.getText());
		});
		setText(null);
		setGraphic(_field);
		_field.requestFocus();
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(getItem());
		setGraphic(null);
	}

	@Override
	public void commitEdit(String text) {
		super.commitEdit(text);
		setText(text);
		setGraphic(null);
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		setText(empty ? null : item);
		setGraphic(null);
	}
}
