package com.ralvavia.temp_extraction.feature.library.ui;

/**
 * Told that an edited library object was saved, so the table showing it stores and reloads it.
 */
public interface TableUpdateRequiredListener {
	void update(Object object);
}
