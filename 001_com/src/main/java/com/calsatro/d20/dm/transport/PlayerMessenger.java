/*
 * Checks an alias against a fixed set of characters and words the message shown when it fails.
 */
package com.calsatro.d20.dm.transport;

import java.util.regex.Pattern;

/**
 * What participants may call themselves.
 */
public final class PlayerMessenger {
	/**
	 * Allows Unicode letters and digits plus space, underscore, dot, apostrophe and hyphen.
	 * matches() needs the whole name to fit, so an empty name fails.
	 */
	private static final Pattern ALLOWED = Pattern.compile("[\\p{L}\\p{N} _.'-]+");

	private PlayerMessenger() {
	}

	public static boolean allowedParticipantName(String name) {
		return ALLOWED.matcher(name).matches();
	}

	public static String formatErrorMessage_ParticipantNameWithInvalidCharacters(String name) {
		return "The alias \"" + name + "\" has invalid characters.  Use only letters, digits, spaces and - _ . '";
	}
}
