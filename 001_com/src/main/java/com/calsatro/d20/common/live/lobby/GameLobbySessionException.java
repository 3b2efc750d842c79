package com.calsatro.d20.common.live.lobby;

/**
 * A lobby session could not be listed, created or deleted.
 */
public class GameLobbySessionException extends Exception {
	public GameLobbySessionException(String message) {
		super(message);
	}

	public GameLobbySessionException(String message, Throwable cause) {
		super(message, cause);
	}
}
