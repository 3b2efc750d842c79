package com.calsatro.d20.common.creature;

import java.io.Serializable;

/**
 * Damage reduction: the amount taken off each blow, unless the blow has the quality that
 * overcomes it, as in "DR 5/magic".
 */
public class CreatureDamageReduction implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _amount;
	private String _overcomeBy = "";

	public int getAmount() {
		return _amount;
	}

	public String getOvercomeBy() {
		return _overcomeBy;
	}

	public void assign(int amount, String overcomeBy) {
		_amount = amount;
		_overcomeBy = null == overcomeBy ? "" : overcomeBy;
	}
}
