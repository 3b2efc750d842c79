package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;

/**
 * A square burst size: id n spreads n squares each way from the centre vertex, a square 2n wide.
 */
public class SquareBurstValue {
	public final int _id;
	private final AbstractApp<?> _app;

	public SquareBurstValue(int id, AbstractApp<?> app) {
		_id = id;
		_app = app;
	}

	/**
	 * @return the side of the square, in squares
	 */
	public int idToSquares() {
		return 2 * _id;
	}

	@Override
	public String toString() {
		String side = _app.formatUnits(idToSquares());
		return _id + " (" + side + " x " + side + ")";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SquareBurstValue && ((SquareBurstValue) o)._id == _id;
	}

	@Override
	public int hashCode() {
		return _id;
	}
}
