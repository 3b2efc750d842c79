package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;

/**
 * Narrows an editable combo's list, as the user types, to the entries that start with the text typed; the text
 * itself stays as typed.
 */
public class AutoCompleteComboBoxListener<T> {
	private final ComboBox<T> _box;
	private final List<T> _all;

	public AutoCompleteComboBoxListener(ComboBox<T> box) {
		_box = box;
		_all = new ArrayList<>(box.getItems());
		box.getEditor().textProperty().addListener((obs, was, now) -> {
			if (!box.getEditor().isFocused())
				return;
			String typed = null == now ? "" : now.toLowerCase(Locale.ROOT);
			List<T> shown = new ArrayList<>();
			for (T entry : _all)
				if (String.valueOf(entry).toLowerCase(Locale.ROOT).startsWith(typed))
					shown.add(entry);
			_box.setItems(FXCollections.observableArrayList(shown));
			_box.getEditor().setText(now);
			if (shown.isEmpty())
				_box.hide();
			else
				_box.show();
		});
	}
}
