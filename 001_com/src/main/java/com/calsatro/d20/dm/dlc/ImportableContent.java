/*
 * Holds one product file key with a JavaFX checked property that starts true, so every file
 * offered is selected until the judge unchecks it.
 */
package com.calsatro.d20.dm.dlc;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * A product file offered for import, checked or not.
 */
public class ImportableContent {
	private final String _key;
	private final BooleanProperty _checked = new SimpleBooleanProperty(true);

	public ImportableContent(String key) {
		_key = key;
	}

	public String getKey() {
		return _key;
	}

	public BooleanProperty checkedProperty() {
		return _checked;
	}
}
