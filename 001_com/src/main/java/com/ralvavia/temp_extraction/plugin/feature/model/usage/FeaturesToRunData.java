/*
 * Holds the child features an effect runs, each mapped to its settings, plus a flag for repeated
 * effects. Equality and hash cover both, and map equality ignores order, so two holders with the
 * same entries are equal.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The child features an effect runs, each with its settings.
 */
public class FeaturesToRunData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Insertion-ordered, so iteration follows the order features were added. The getter returns
	 * this map live, and callers fill it through that getter.
	 */
	private final Map<Feature, FeatureToRunSettings> _featuresToRun = new LinkedHashMap<>();
	private boolean _runForRepeatedEffects;

	public Map<Feature, FeatureToRunSettings> getFeaturesToRun() {
		return _featuresToRun;
	}

	public boolean isRunForRepeatedEffects() {
		return _runForRepeatedEffects;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FeaturesToRunData))
			return false;
		FeaturesToRunData other = (FeaturesToRunData) o;
		return _runForRepeatedEffects == other._runForRepeatedEffects && _featuresToRun.equals(other._featuresToRun);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_featuresToRun, _runForRepeatedEffects);
	}
}
