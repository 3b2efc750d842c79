/*
 * A game-log text token. It appends its text in its colour, at a font size scaled from 14 points.
 * When it is marked judge-only, players get empty text in its place.
 */
package com.calsatro.d20.common.gamelog;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Text in a colour, scaled from the log's base size.
 */
public class GameLogEntryToken_Text extends GameLogEntryToken {
	private static final long serialVersionUID = 1L;
	private static final int BASE_SIZE = 14;

	private final String _text;
	private final float _scale;
	private final GameLogColors _color;
	private final boolean _judgeOnly;

	public GameLogEntryToken_Text(String text, float scale, GameLogColors color) {
		this(text, scale, color, false);
	}

	/**
	 * @param judgeOnly whether the text reaches players as nothing, as the details of a hidden roll
	 */
	public GameLogEntryToken_Text(String text, float scale, GameLogColors color, boolean judgeOnly) {
		_text = text;
		_scale = scale;
		_color = color;
		_judgeOnly = judgeOnly;
	}

	public String getText() {
		return _text;
	}

	@Override
	public GameLogEntryToken forPlayers() {
		// The replacement keeps the scale and colour but has empty text, so nothing of it shows to
		// players. Tokens that are not judge-only go to players unchanged.
		return _judgeOnly ? new GameLogEntryToken_Text("", _scale, _color) : this;
	}

	@Override
	public void appendTo(StyledDocument doc) throws BadLocationException {
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, _color.getColor());
		// The size is rounded to whole points. Scale 0.8 gives 14 × 0.8 = 11.2, so 11 points;
		// scale 1 gives 14.
		StyleConstants.setFontSize(style, Math.round(BASE_SIZE * _scale));
		doc.insertString(doc.getLength(), _text, style);
	}
}
