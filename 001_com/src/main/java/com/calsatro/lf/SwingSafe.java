/*
 * Static helpers for the Swing event thread. Two of them check which thread is calling, and
 * runSafe runs a task at once on the event thread or queues it from any other. runSafeWait runs
 * the task and blocks until it has finished.
 */
package com.calsatro.lf;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Runs code on the Swing event thread and guards which thread a method runs on.
 */
public final class SwingSafe {
	private static final Logger lg = Logger.getLogger(SwingSafe.class);

	private SwingSafe() {
	}

	public static void throwIfEventThread() {
		if (SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Must not run on the event thread");
	}

	public static void throwIfNotEventThread() {
		if (!SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Must run on the event thread");
	}

	public static void runSafe(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	public static void runSafeWait(Runnable r) {
		// On the event thread the task runs directly, because invokeAndWait called from that
		// thread throws an Error instead of running it.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			// An interrupt while waiting is restored on this thread, and a failure inside the task
			// is only logged, so callers never see either exception.
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			lg.error("Failed on the event thread", e.getCause());
		}
	}
}
