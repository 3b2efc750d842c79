package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;

/**
 * The side of a square blast in squares, labelled in map units.
 */
public class SquareBlastValue extends ValueWithUnit {
	private static final long serialVersionUID = 1L;

	public SquareBlastValue(int squares, AbstractApp<?> app) {
		super(squares, app.formatUnits(squares));
	}
}
