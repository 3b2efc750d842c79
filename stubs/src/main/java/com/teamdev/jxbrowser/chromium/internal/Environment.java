// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): facts about the machine.
package com.teamdev.jxbrowser.chromium.internal;

import java.util.Locale;

public final class Environment {
	private Environment() {
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
	}
}
