/*
 * A death rule whose threshold is the negative of a stored value, 10 by default. The value is
 * edited with a spinner from 0 to 999 in steps of 1.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

import javax.swing.JComponent;

/**
 * Death at a fixed negative hit point value.
 */
public class DeathCondition_Fixed extends DeathConditionRule {
	private static final long serialVersionUID = 1L;

	private int _value = 10;

	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		_value = value;
	}

	@Override
	protected int resolveDeathThreshold(AbstractApp<?> app, CreatureTemplate template) {
		// With the value 10, resolve gives Dead at -10 or below, and Dying from -1 to -9.
		return -_value;
	}

	@Override
	protected JComponent buildContent() {
		// On each change, the spinner writes its value into the field and then tells the listener
		// set on the rule.
		return buildSpinner(_value, 999, 1, v -> _value = v);
	}

	@Override
	public String toString() {
		return "-Value";
	}
}
