package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;

/**
 * The radius of a square burst in squares; the label gives the whole side, twice the radius.
 */
public class SquareBurstValue extends ValueWithUnit {
	private static final long serialVersionUID = 1L;

	public SquareBurstValue(int squares, AbstractApp<?> app) {
		super(squares, app.formatUnits(squares * 2));
	}
}
