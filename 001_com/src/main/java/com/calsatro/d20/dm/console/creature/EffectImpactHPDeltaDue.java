package com.calsatro.d20.dm.console.creature;

import java.io.Serializable;

/**
 * The hit points a creature is due to lose, or gain when negative, as the map shows it.
 */
public class EffectImpactHPDeltaDue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int _delta;

	public EffectImpactHPDeltaDue(int delta) {
		_delta = delta;
	}

	public int getDelta() {
		return _delta;
	}
}
