package com.ralvavia.temp_extraction.feature.library.ui.fx;

import javafx.scene.Parent;

/**
 * A console whose scene can show another node in place of its table for a while.
 */
public interface FxReplaceableSceneParent {
	void setTempParent(Parent parent);

	void restoreParent();

	void addBlocking();

	void removeBlocking();
}
