package com.ralvavia.jfx.node;

import javafx.scene.Node;

/**
 * Wraps a JavaFX node that is built once, on first use.
 */
public abstract class D20AbstractNodeWrap<T extends Node> {
	private T _node;

	protected abstract T buildNode();

	public T peekNode() {
		if (null == _node)
			_node = buildNode();
		return _node;
	}
}
