package com.ralvavia.temp_extraction.plugin.feature.model.pool;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;

import java.io.Serializable;

/**
 * Charges a feature draws on: how many are left of the total, and how they come back.
 */
public class Pool implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _remainingCharges;
	private int _totalCharges;
	private PoolUsageTypes _usageType;

	public Pool(PoolUsageTypes usageType, int totalCharges) {
		_usageType = usageType;
		_totalCharges = totalCharges;
		_remainingCharges = totalCharges;
	}

	public int getRemainingCharges() {
		return _remainingCharges;
	}

	public void setRemainingCharges(int remainingCharges) {
		_remainingCharges = remainingCharges;
	}

	public int getTotalCharges() {
		return _totalCharges;
	}

	public void setTotalCharges(int totalCharges) {
		_totalCharges = totalCharges;
	}

	public PoolUsageTypes getUsageType() {
		return _usageType;
	}
}
