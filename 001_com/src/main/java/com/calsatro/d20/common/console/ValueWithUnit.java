package com.calsatro.d20.common.console;

import java.io.Serializable;

/**
 * A size in squares with its label in the units in force, as offered in a size combo.
 */
public class ValueWithUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int _value;
	private final String _label;

	public ValueWithUnit(int value, String label) {
		_value = value;
		_label = label;
	}

	public int getValue() {
		return _value;
	}

	public int getValueInSquares() {
		return _value;
	}

	public String getRenderedValue() {
		return _label;
	}

	/**
	 * Equal sizes of one kind are equal, whatever their labels, so a selection survives a change
	 * of units.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ValueWithUnit && o.getClass() == getClass() && ((ValueWithUnit) o)._value == _value;
	}

	@Override
	public int hashCode() {
		return _value;
	}

	@Override
	public String toString() {
		return _label;
	}
}
