package com.calsatro.d20.common.console;

import java.io.Serializable;

/**
 * A size in squares shown with its label in map units.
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
