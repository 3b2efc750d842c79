package com.calsatro.d20.common.gamelog;

import java.util.Collections;

/**
 * Builds the common game-log tokens and entries.
 */
public final class GameLogTokenFactory {
	public static final String SYSTEM = "System";

	private GameLogTokenFactory() {
	}

	public static GameLogEntry buildSystemMessage(String message) {
		return new GameLogEntry(Collections.singletonList(new GameLogEntryToken_Text(message, 1f, GameLogColors.SYSTEM)), SYSTEM);
	}
}
