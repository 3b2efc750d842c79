package com.calsatro.d20.common.gamelog;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A rolled number, bold when highlighted; a roll that is not public shows as "?" to players.
 */
public class GameLogEntryToken_Dice extends GameLogEntryToken {
	private static final long serialVersionUID = 1L;

	private final int _value;
	private final boolean _public;
	private final boolean _highlighted;

	public GameLogEntryToken_Dice(int value, boolean isPublic, boolean highlighted) {
		_value = value;
		_public = isPublic;
		_highlighted = highlighted;
	}

	/**
	 * A roll that is not public reaches players as "[?]".
	 */
	@Override
	public GameLogEntryToken forPlayers() {
		return _public ? this : new GameLogEntryToken_Text("[?]", 1f, GameLogColors.NORMAL);
	}

	@Override
	public void appendTo(StyledDocument doc) throws BadLocationException {
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, GameLogColors.NORMAL.getColor());
		StyleConstants.setBold(style, _highlighted);
		doc.insertString(doc.getLength(), "[" + _value + "]", style);
	}
}
