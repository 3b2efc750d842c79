package com.calsatro.d20.common.console;

/**
 * A size in squares with its label in the units in force, as offered in a size combo.
 */
public class ValueWithUnit {
	private final int _squares;
	private final String _label;

	public ValueWithUnit(int squares, String label) {
		_squares = squares;
		_label = label;
	}

	public int getValueInSquares() {
		return _squares;
	}

	public String getRenderedValue() {
		return _label;
	}

	@Override
	public String toString() {
		return _label;
	}

	/**
	 * Equal sizes are equal, whatever their labels, so a selection survives a change of units.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ValueWithUnit && ((ValueWithUnit) o)._squares == _squares;
	}

	@Override
	public int hashCode() {
		return _squares;
	}
}
