package com.ralvavia.jfx.node;

import javafx.scene.Node;

/**
 * Wraps a JavaFX node that is built on first use, on the FX thread.
 */
public abstract class D20SimpleNodeWrap {
	private Node _node;

	protected abstract Node buildNode();

	public final Node peekNode() {
		if (null == _node)
			_node = buildNode();
		return _node;
	}
}
