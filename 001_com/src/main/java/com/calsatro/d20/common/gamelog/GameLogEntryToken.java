package com.calsatro.d20.common.gamelog;

import java.io.Serializable;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * One piece of a game-log entry.
 */
public abstract class GameLogEntryToken implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Appends this token to the log's document.
	 */
	public abstract void appendTo(StyledDocument doc) throws BadLocationException;

	/**
	 * @return the token as players get it
	 */
	public GameLogEntryToken forPlayers() {
		return this;
	}
}
