package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;
import java.util.Objects;

/**
 * How a child feature run by an effect uses its parent: the parent's saving throw and pool.
 */
public class FeatureToRunSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean _useParentSavingThrow;
	private boolean _debitParentPool;

	public boolean isUseParentSavingThrow() {
		return _useParentSavingThrow;
	}

	public boolean isDebitParentPool() {
		return _debitParentPool;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FeatureToRunSettings))
			return false;
		FeatureToRunSettings other = (FeatureToRunSettings) o;
		return _useParentSavingThrow == other._useParentSavingThrow && _debitParentPool == other._debitParentPool;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_useParentSavingThrow, _debitParentPool);
	}
}
