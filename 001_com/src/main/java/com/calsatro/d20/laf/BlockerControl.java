package com.calsatro.d20.laf;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Runs work() on its own thread and blocks the view while it runs. The block starts after the
 * delay, so quick work never flashes the veil.
 */
public abstract class BlockerControl {
	private static final Logger lg = Logger.getLogger(BlockerControl.class);

	private final String _name;
	private final String _message;
	private final BlockerView _view;
	private final boolean _retainBlock;
	private int _blockDelay = 250;

	/**
	 * @param retainBlock when true the view stays blocked after the work, until someone calls
	 *            stopBlocking on it
	 */
	protected BlockerControl(String name, String message, BlockerView view, boolean retainBlock) {
		_name = name;
		_message = message;
		_view = view;
		_retainBlock = retainBlock;
	}

	protected BlockerControl(Class<?> type, String message, BlockerView view) {
		this(type.getName(), message, view, false);
	}

	public final void setBlockDelay(int millis) {
		_blockDelay = millis;
	}

	public final void startThread() {
		Thread t = new Thread(this::runBlocked, _name);
		t.setDaemon(true);
		t.start();
	}

	private void runBlocked() {
		Timer timer = new Timer(_blockDelay, e -> _view.startBlocking(_message));
		timer.setRepeats(false);
		if (_blockDelay <= 0)
			_view.startBlocking(_message);
		else
			timer.start();
		try {
			work();
		} catch (Throwable t) {
			lg.error("Blocked task failed: " + _name, t);
		} finally {
			timer.stop();
			if (!_retainBlock)
				_view.stopBlocking();
		}
	}

	protected abstract void work();
}
