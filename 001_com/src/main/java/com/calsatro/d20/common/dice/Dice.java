/*
 * Accepts dice text only if the whole of it fits the pattern, then keeps it trimmed.
 */
package com.calsatro.d20.common.dice;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Dice as written, such as "2d6+3" or a flat "4".
 */
public class Dice implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Either an optional count, "d" and the sides with an optional +/- bonus, such as "d8" or "2d6
	 * + 3", or a lone signed whole number; matches() needs the whole text to fit.
	 */
	private static final Pattern DICE = Pattern.compile("\\s*(\\d*)d(\\d+)\\s*([+-]\\s*\\d+)?\\s*|\\s*([+-]?\\d+)\\s*");

	private final String _text;

	/**
	 * A d6.
	 */
	public Dice() {
		_text = "1d6";
	}

	public Dice(String text) throws DiceFormatException {
		if (null == text || !DICE.matcher(text).matches())
			throw new DiceFormatException("Not dice: " + text);
		_text = text.trim();
	}

	@Override
	public String toString() {
		return _text;
	}
}
