package com.calsatro.d20;

import com.calsatro.d20.common.live.LiveFrameWRP;
import com.calsatro.d20.common.live.LivePanel_Splash;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The program's start: opens the launcher window on its splash panel.
 */
public final class D20 {
	private static final Logger lg = Logger.getLogger(D20.class);

	public static final String VERSION = "3.8.0";

	/** Set with -Doffline=true to host without looking up addresses on the network. */
	public static final String OFFLINE_KEY = "offline";

	private static volatile boolean _jfxReady = false;

	private D20() {
	}

	public static void main(String[] args) {
		lg.info("Starting version " + VERSION);
		SwingUtilities.invokeLater(() -> new LiveFrameWRP(new LivePanel_Splash()));
	}

	/**
	 * Starts the JavaFX toolkit once, so JFXPanels and browsers can be built; returns when it is up.
	 */
	public static synchronized void initJFX() throws InterruptedException {
		if (_jfxReady)
			return;
		Platform.setImplicitExit(false);
		CountDownLatch latch = new CountDownLatch(1);
		try {
			Platform.startup(latch::countDown);
		} catch (IllegalStateException alreadyRunning) {
			latch.countDown();
		}
		latch.await();
		_jfxReady = true;
	}

	public static boolean isOfflineMode() {
		return Boolean.getBoolean(OFFLINE_KEY);
	}

	/**
	 * For work that blocks on the network or disk and so must stay off the Swing thread.
	 */
	public static void throwIfGUIThread() {
		if (SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Must not be called on the GUI thread");
	}
}
