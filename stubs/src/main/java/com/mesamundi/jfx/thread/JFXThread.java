// Stand-in for the outside helper library com.mesamundi: running work on the JavaFX thread, logging failures.
package com.mesamundi.jfx.thread;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import org.apache.log4j.Logger;

/**
 * Starts the JavaFX toolkit on first use if nobody has (with implicit exit off, since the host
 * is a Swing application).
 */
public final class JFXThread {
	private static final Logger lg = Logger.getLogger(JFXThread.class);

	private JFXThread() {
	}

	/**
	 * Runs at once when called on the FX thread, otherwise later on it.
	 */
	public static void runSafe(Runnable r) {
		if (Platform.isFxApplicationThread())
			guarded(r).run();
		else
			post(guarded(r));
	}

	/**
	 * Always queues r to run later on the FX thread, even when called on it.
	 */
	public static void runSafeLater(Runnable r) {
		post(guarded(r));
	}

	/**
	 * Runs r on the FX thread and returns when it has finished: inline when called on the FX
	 * thread, otherwise by queueing it and waiting.
	 */
	public static void runSafeWait(Runnable r) {
		if (Platform.isFxApplicationThread()) {
			guarded(r).run();
			return;
		}
		CountDownLatch done = new CountDownLatch(1);
		Runnable g = guarded(r);
		post(() -> {
			try {
				g.run();
			} finally {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			lg.warn("Interrupted while waiting for the FX thread", e);
		}
	}

	private static Runnable guarded(Runnable r) {
		return () -> {
			try {
				r.run();
			} catch (Throwable t) {
				lg.error("Failed on the FX thread: " + r, t);
			}
		};
	}

	private static void post(Runnable r) {
		try {
			Platform.runLater(r);
		} catch (IllegalStateException notStarted) {
			try {
				Platform.startup(r);
				Platform.setImplicitExit(false);
			} catch (IllegalStateException startedMeanwhile) {
				Platform.runLater(r);
			}
		}
	}
}
