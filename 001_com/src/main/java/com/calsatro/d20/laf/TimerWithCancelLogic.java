/*
 * Shows a countdown on a BlockerView, starting on the event thread, and ticks every 100 ms. When
 * time runs out, the view unblocks and the callback runs. A mouse or key press inside the blocker
 * ends the countdown early without running the callback. Either way the timer stops, the
 * application-wide listener is removed and the view unblocks.
 */
package com.calsatro.d20.laf;

import com.sengent.common.threading.SafeRunnable;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Counts down over a blocked view, then runs the callback; a click or key press on the view
 * cancels it first.
 */
public final class TimerWithCancelLogic {
	private static final int TICK = 100;

	private final BlockerView _blocker;
	private final String _title;
	private final SafeRunnable _callback;
	private final Timer _timer;
	private final AWTEventListener _canceller;
	private int _remaining;

	public TimerWithCancelLogic(BlockerView blocker, String title, SafeRunnable callback, int millis) {
		_blocker = blocker;
		_title = title;
		_callback = callback;
		_remaining = millis;
		_timer = new Timer(TICK, e -> tick());
		_canceller = e -> {
			// The Toolkit listener sees every press in the application, so only presses whose
			// source lies inside the blocker cancel.
			boolean press = MouseEvent.MOUSE_PRESSED == e.getID() || KeyEvent.KEY_PRESSED == e.getID();
			if (press && e.getSource() instanceof Component && SwingUtilities.isDescendingFrom((Component) e.getSource(), _blocker))
				end(false);
		};
		SwingUtilities.invokeLater(this::start);
	}

	private void start() {
		_blocker.startBlocking(message());
		Toolkit.getDefaultToolkit().addAWTEventListener(_canceller, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		_timer.start();
	}

	private String message() {
		// Seconds round up: 2500 ms left shows 3, and 100 ms shows 1.
		return _title + " in " + (int) Math.ceil(_remaining / 1000.0) + " - click to cancel";
	}

	private void tick() {
		_remaining -= TICK;
		if (_remaining > 0)
			_blocker.updateMessage(message());
		else
			end(true);
	}

	private void end(boolean run) {
		// Once the timer has stopped, a later press or tick does nothing, so the callback runs at
		// most once.
		if (!_timer.isRunning())
			return;
		_timer.stop();
		Toolkit.getDefaultToolkit().removeAWTEventListener(_canceller);
		_blocker.stopBlocking();
		if (run)
			_callback.run();
	}
}
