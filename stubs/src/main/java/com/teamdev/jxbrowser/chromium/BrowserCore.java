// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): starting the engine.
package com.teamdev.jxbrowser.chromium;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * The engine here is the JavaFX toolkit: initialize starts it unless it runs already.
 */
public final class BrowserCore {
	private static final Logger lg = Logger.getLogger(BrowserCore.class);

	private static volatile boolean _initialized;

	private BrowserCore() {
	}

	public static boolean isInitialized() {
		return _initialized;
	}

	public static synchronized void initialize() {
		if (_initialized)
			return;
		CountDownLatch running = new CountDownLatch(1);
		FxCalls.run(running::countDown);
		try {
			running.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while starting JavaFX", e);
		}
		_initialized = true;
		lg.debug("JavaFX toolkit running");
	}
}
