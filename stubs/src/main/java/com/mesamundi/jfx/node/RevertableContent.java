// Stand-in for the outside helper library com.mesamundi: a view that can show other content for a while and then revert.
package com.mesamundi.jfx.node;

import javafx.scene.Node;

public interface RevertableContent {
	/**
	 * Shows node in place of the usual content.
	 */
	void pokeContent(Node node);

	/**
	 * Shows the usual content again.
	 */
	void revertContent();
}
