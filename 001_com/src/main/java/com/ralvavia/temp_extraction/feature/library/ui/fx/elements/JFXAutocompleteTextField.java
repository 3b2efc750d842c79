/*
 * On each text change, takes the word after the last space, plus or minus, and lists up to ten
 * entries that start with it, ignoring case, in a popup under the field. Picking an entry replaces
 * that word. The popup hides when nothing matches, when the word is empty, when entries is null,
 * or when the field loses the focus.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import java.util.Set;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

/**
 * A text field that offers, under it, the known entries starting with the word being typed.
 */
public class JFXAutocompleteTextField extends TextField {
	private static final int SHOWN = 10;

	private final ContextMenu _popup = new ContextMenu();

	public JFXAutocompleteTextField(Set<String> entries, String text) {
		super(text);
		textProperty().addListener((obs, was, now) -> {
			_popup.getItems().clear();
			String word = lastWord(now);
			if (null == entries || word.isEmpty() || !isFocused()) {
				_popup.hide();
				return;
			}
			for (String entry : entries) {
				// An entry equal to the word, case included, is left out, so a finished word
				// offers nothing more.
				if (entry.toLowerCase().startsWith(word.toLowerCase()) && !entry.equals(word) && _popup.getItems().size() < SHOWN) {
					MenuItem item = new MenuItem(entry);
					item.setOnAction(e -> {
						// Uses the text and word captured at this change; for example, "str+de"
						// with the entry "dexterity" becomes "str+dexterity".
						setText(now.substring(0, now.length() - word.length()) + entry);
						positionCaret(getText().length());
					});
					_popup.getItems().add(item);
				}
			}
			if (_popup.getItems().isEmpty())
				_popup.hide();
			else if (!_popup.isShowing())
				_popup.show(this, javafx.geometry.Side.BOTTOM, 0, 0);
		});
		focusedProperty().addListener((obs, was, now) -> {
			if (!now)
				_popup.hide();
		});
	}

	/**
	 * The text after the last space or operator.
	 */
	private static String lastWord(String text) {
		if (null == text)
			return "";
		// lastIndexOf gives -1 for a missing character, so with no separator the start is 0 and
		// the whole text is the word.
		int start = Math.max(text.lastIndexOf(' '), Math.max(text.lastIndexOf('+'), text.lastIndexOf('-'))) + 1;
		return text.substring(start);
	}
}
