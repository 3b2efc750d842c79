package com.calsatro.d20.common.mac;

/**
 * What differs when the program runs on a Mac.
 */
public final class MacHandler {
	private MacHandler() {
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
