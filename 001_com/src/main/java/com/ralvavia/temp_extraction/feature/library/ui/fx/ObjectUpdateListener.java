package com.ralvavia.temp_extraction.feature.library.ui.fx;

/**
 * Told when an edited object has been saved.
 */
public interface ObjectUpdateListener<T> {
	/**
	 * @param object the saved object, or null when the editor does not hand it on
	 */
	void changed(T object);
}
