package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;

/**
 * A square blast size: id n is a square n squares wide.
 */
public class SquareBlastValue {
	public final int _id;
	private final AbstractApp<?> _app;

	public SquareBlastValue(int id, AbstractApp<?> app) {
		_id = id;
		_app = app;
	}

	@Override
	public String toString() {
		String side = _app.formatUnits(_id);
		return _id + " (" + side + " x " + side + ")";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SquareBlastValue && ((SquareBlastValue) o)._id == _id;
	}

	@Override
	public int hashCode() {
		return _id;
	}
}
