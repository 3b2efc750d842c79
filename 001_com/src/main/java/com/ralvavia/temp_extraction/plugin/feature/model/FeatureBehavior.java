package com.ralvavia.temp_extraction.plugin.feature.model;

import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * How a feature works when used: its effects, kept in the feature library under a group.
 */
public class FeatureBehavior extends LibraryObject {
	private static final long serialVersionUID = 1L;

	private String _name;
	private String _group;
	private String _source;
	private String _shortDescription;
	private Feature _feature;
	private FeatureUsage _featureUsage;
	private List<FeatureEffect> _featureEffects = new ArrayList<>();

	/**
	 * The type of its feature: "Feature" or "Spell".
	 */
	@Override
	public String getType() {
		return null == _feature ? "Feature" : _feature.getFeatureType();
	}

	@Override
	public String getName() {
		return _name;
	}

	/**
	 * Names its feature too where the two had one name: pools and the library find a behaviour by
	 * its feature's name. A default behaviour bound to another feature leaves that feature's name.
	 */
	@Override
	public void setName(String name) {
		if (null != _feature && Objects.equals(_name, _feature.getFeatureName()))
			_feature.setFeatureName(name);
		_name = name;
	}

	public String getGroup() {
		return _group;
	}

	public void setGroup(String group) {
		_group = group;
	}

	/**
	 * @param source where the behaviour came from, such as "Imported"
	 */
	public void setSource(String source) {
		_source = source;
	}

	public String getShortDescription() {
		return _shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		_shortDescription = shortDescription;
	}

	public Feature getFeature() {
		return _feature;
	}

	public void setFeature(Feature feature) {
		_feature = feature;
	}

	public FeatureUsage getFeatureUsage() {
		return _featureUsage;
	}

	public void setFeatureUsage(FeatureUsage featureUsage) {
		_featureUsage = featureUsage;
	}

	public List<FeatureEffect> getFeatureEffects() {
		return _featureEffects;
	}

	@Override
	public boolean same(LibraryObject other) {
		return equals(other);
	}

	/**
	 * The library flags and the content, name included, so a renamed copy is told apart.
	 */
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o))
			return false;
		FeatureBehavior other = (FeatureBehavior) o;
		return Objects.equals(_name, other._name) && Objects.equals(_group, other._group) && Objects.equals(_shortDescription, other._shortDescription) && Objects.equals(_feature, other._feature) && Objects.equals(_featureEffects, other._featureEffects);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), _name, _group, _feature);
	}

	private String _logEntry;
	private final List<CreatureAttack> _attacks = new ArrayList<>();

	public String getLogEntry() {
		return _logEntry;
	}

	public void setLogEntry(String logEntry) {
		_logEntry = logEntry;
	}

	/**
	 * The attacks the feature makes, live.
	 */
	public List<CreatureAttack> getAttacks() {
		return _attacks;
	}
}
