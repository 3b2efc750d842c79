package com.calsatro.d20.common.dice;

import java.io.Serializable;

/**
 * A d20 rolled with a modifier.
 */
public class DiceRollResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int _raw;
	private final int _modifier;

	public DiceRollResult(int raw, int modifier) {
		_raw = raw;
		_modifier = modifier;
	}

	/**
	 * The die as rolled.
	 */
	public int raw() {
		return _raw;
	}

	public int getModifier() {
		return _modifier;
	}

	public int resolveResult() {
		return _raw + _modifier;
	}

	/**
	 * A natural 1.
	 */
	public boolean isMin() {
		return 1 == _raw;
	}
}
