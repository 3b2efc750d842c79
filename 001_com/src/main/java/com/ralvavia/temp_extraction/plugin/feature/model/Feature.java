package com.ralvavia.temp_extraction.plugin.feature.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named ability, trait or spell that a feature behavior describes; features with the same name are the same.
 */
public class Feature implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _featureName;
	private byte _level;
	private int _cost = 1;

	/**
	 * For reflection.
	 */
	public Feature() {
	}

	public Feature(String featureName) {
		_featureName = featureName;
	}

	/**
	 * The level, such as a spell's.
	 */
	public byte getLevel() {
		return _level;
	}

	public void setLevel(byte level) {
		_level = level;
	}

	/**
	 * The charges a use costs where no pool says otherwise.
	 */
	public int getCost() {
		return _cost;
	}

	public void setCost(int cost) {
		_cost = cost;
	}

	public String getFeatureName() {
		return _featureName;
	}

	public void setFeatureName(String featureName) {
		_featureName = featureName;
	}

	/**
	 * "Feature"; kinds of feature such as spells say their own.
	 */
	public String getFeatureType() {
		return "Feature";
	}

	/**
	 * The same kind of feature under the same name.
	 */
	public boolean same(Feature other) {
		return null != other && getFeatureType().equals(other.getFeatureType()) && equals(other);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Feature && Objects.equals(_featureName, ((Feature) o)._featureName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_featureName);
	}
}
