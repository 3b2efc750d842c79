package com.calsatro.d20.common.game;

/**
 * Told when a game moves on to its next round.
 */
public interface GameRoundListener {
	void gameRoundAdvanced();
}
