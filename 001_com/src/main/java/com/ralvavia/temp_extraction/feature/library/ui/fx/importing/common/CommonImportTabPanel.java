package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common;

import java.util.List;

import javafx.scene.Node;

/**
 * A tab of an import window: a check list of what to import.
 */
public interface CommonImportTabPanel<T> {
	Node build();

	/**
	 * @return the checked entries; valid after build
	 */
	List<T> getSelected();
}
