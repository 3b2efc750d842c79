package com.calsatro.d20.common.dice;

/**
 * Text that is no dice, such as "2d" or "fire".
 */
public class DiceFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public DiceFormatException(String message) {
		super(message);
	}
}
