package com.ralvavia.plugin.api.srd;

import javafx.scene.Node;
import javafx.scene.control.Tab;

/**
 * A JavaFX tab with a title, whose content is given once it is built.
 */
public class TabWrap {
	private final Tab _tab;

	public TabWrap(String title) {
		_tab = new Tab(title);
	}

	public void pokeContent(Node content) {
		_tab.setContent(content);
	}

	public Tab peekTab() {
		return _tab;
	}
}
