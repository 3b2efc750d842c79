package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;

/**
 * A square blast size: id n is a square n squares wide, labelled in map units.
 */
public class SquareBlastValue extends ValueWithUnit {
	private static final long serialVersionUID = 1L;

	public final int _id;

	public SquareBlastValue(int id, AbstractApp<?> app) {
		super(id, label(id, app));
		_id = id;
	}

	private static String label(int id, AbstractApp<?> app) {
		String side = app.formatUnits(id);
		return id + " (" + side + " x " + side + ")";
	}
}
