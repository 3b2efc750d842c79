package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;

/**
 * A square burst size: id n spreads n squares each way from the centre vertex, a square 2n wide;
 * the label gives the whole side in map units.
 */
public class SquareBurstValue extends ValueWithUnit {
	private static final long serialVersionUID = 1L;

	public final int _id;

	public SquareBurstValue(int id, AbstractApp<?> app) {
		super(id, label(id, app));
		_id = id;
	}

	/**
	 * @return the side of the square, in squares
	 */
	public int idToSquares() {
		return 2 * _id;
	}

	@Override
	public int getValueInSquares() {
		return idToSquares();
	}

	private static String label(int id, AbstractApp<?> app) {
		String side = app.formatUnits(2 * id);
		return id + " (" + side + " x " + side + ")";
	}
}
