package com.calsatro.d20;

import com.calsatro.d20.common.live.LiveFrameWRP;
import com.calsatro.d20.common.live.LivePanel_Splash;
import com.calsatro.d20.common.psa.PublicServiceAnnouncementWRP;
import com.sengent.common.FileLibrary;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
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

	/** Set with -Dd20.announcement=URL to show that page when the launcher opens. */
	public static final String ANNOUNCEMENT_KEY = "d20.announcement";

	/** Whether to show each announcement (by its address) again next time. */
	private static final File ANNOUNCEMENT_PRP = new File("announcement.prp");

	private static volatile boolean _jfxReady = false;

	private D20() {
	}

	public static void main(String[] args) {
		lg.info("Starting version " + VERSION);
		SwingUtilities.invokeLater(() -> showAnnouncement(new LiveFrameWRP(new LivePanel_Splash())));
	}

	/**
	 * Shows the announcement page over the launcher when one is set, unless the user chose not to
	 * see it again, and keeps that choice.
	 */
	static void showAnnouncement(Component launcher) {
		String url = System.getProperty(ANNOUNCEMENT_KEY);
		if (null == url)
			return;
		Properties shown = new Properties();
		FileLibrary.loadProperties(shown, ANNOUNCEMENT_PRP);
		if (!Boolean.parseBoolean(shown.getProperty(url, "true")))
			return;
		try {
			// keeps the toolkit up after the announcement's panel closes
			initJFX();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		PublicServiceAnnouncementWRP psa = new PublicServiceAnnouncementWRP(url);
		psa.showDialog(launcher);
		shown.setProperty(url, String.valueOf(psa.isRetaining()));
		try {
			FileLibrary.storeProperties(shown, ANNOUNCEMENT_PRP, "Show each announcement next time");
		} catch (IOException e) {
			lg.warn("Unable to keep the announcement choice", e);
		}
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
