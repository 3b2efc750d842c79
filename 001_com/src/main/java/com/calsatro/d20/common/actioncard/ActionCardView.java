package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.laf.BlockerView;

import javax.swing.JDialog;

/**
 * A shown card: its content behind a blocker, in its window.
 */
public final class ActionCardView {
	private final BlockerView _blocker;
	private final JDialog _window;

	ActionCardView(BlockerView blocker, JDialog window) {
		_blocker = blocker;
		_window = window;
	}

	public BlockerView blocker() {
		return _blocker;
	}

	void close() {
		_window.dispose();
	}
}
