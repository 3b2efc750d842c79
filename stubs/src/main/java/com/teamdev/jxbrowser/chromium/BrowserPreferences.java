// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): per-browser settings.
package com.teamdev.jxbrowser.chromium;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Browser.getPreferences hands out a copy; changes apply once given back with setPreferences.
 */
public class BrowserPreferences {
	private static final Logger lg = Logger.getLogger(BrowserPreferences.class);

	private boolean _transparentBackground;

	BrowserPreferences() {
	}

	BrowserPreferences(BrowserPreferences other) {
		_transparentBackground = other._transparentBackground;
	}

	/**
	 * true lets whatever is behind the view show through where the page paints no background.
	 */
	public void setTransparentBackground(boolean transparent) {
		_transparentBackground = transparent;
	}

	boolean isTransparentBackground() {
		return _transparentBackground;
	}

	/**
	 * Command-line switches of a Chromium engine. The WebView engine has no such switches, so
	 * they are only written to the log.
	 */
	public static void setChromiumSwitches(String... switches) {
		lg.debug("Chromium switches not applicable to the WebView engine: " + Arrays.toString(switches));
	}
}
