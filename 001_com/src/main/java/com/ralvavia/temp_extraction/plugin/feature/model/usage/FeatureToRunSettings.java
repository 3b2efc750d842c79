/*
 * Holds seven independent flags, all false by default, that say what a child feature run by an
 * effect takes from the parent that runs it: its cost, level, pool settings, duration, saving
 * throw or targets, plus whether the parent's pool is debited. The class only stores the flags and
 * sets them one at a time. Equality and hashing cover every flag, so two settings objects are
 * equal only when all seven match.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;
import java.util.Objects;

/**
 * How a child feature run by an effect uses its parent: its cost, level, pool, duration, saving throw and targets.
 */
public class FeatureToRunSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean _useParentCost;
	private boolean _useParentLevel;
	private boolean _useParentPoolSettings;
	private boolean _debitParentPool;
	private boolean _useParentDuration;
	private boolean _useParentSavingThrow;
	private boolean _useParentTargets;

	public boolean isUseParentCost() {
		return _useParentCost;
	}

	public void setUseParentCost(boolean value) {
		_useParentCost = value;
	}

	public boolean isUseParentLevel() {
		return _useParentLevel;
	}

	public void setUseParentLevel(boolean value) {
		_useParentLevel = value;
	}

	public boolean isUseParentPoolSettings() {
		return _useParentPoolSettings;
	}

	public void setUseParentPoolSettings(boolean value) {
		_useParentPoolSettings = value;
	}

	/**
	 * Stored apart from the pool-settings flag above, so the two can be set in any combination.
	 */
	public boolean isDebitParentPool() {
		return _debitParentPool;
	}

	public void setDebitParentPool(boolean value) {
		_debitParentPool = value;
	}

	public boolean isUseParentDuration() {
		return _useParentDuration;
	}

	public void setUseParentDuration(boolean value) {
		_useParentDuration = value;
	}

	public boolean isUseParentSavingThrow() {
		return _useParentSavingThrow;
	}

	public void setUseParentSavingThrow(boolean value) {
		_useParentSavingThrow = value;
	}

	public boolean isUseParentTargets() {
		return _useParentTargets;
	}

	public void setUseParentTargets(boolean value) {
		_useParentTargets = value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FeatureToRunSettings))
			return false;
		FeatureToRunSettings other = (FeatureToRunSettings) o;
		// Compares all seven flags; a new flag must be added here and to hashCode, or objects that
		// differ in it would count as equal.
		return _useParentCost == other._useParentCost && _useParentLevel == other._useParentLevel && _useParentPoolSettings == other._useParentPoolSettings && _debitParentPool == other._debitParentPool && _useParentDuration == other._useParentDuration && _useParentSavingThrow == other._useParentSavingThrow && _useParentTargets == other._useParentTargets;
	}

	@Override
	public int hashCode() {
		// Hashes the same seven flags that equals compares, so equal settings hash alike.
		return Objects.hash(_useParentCost, _useParentLevel, _useParentPoolSettings, _debitParentPool, _useParentDuration, _useParentSavingThrow, _useParentTargets);
	}
}
