package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;

import java.io.Serializable;
import java.util.Map;

/**
 * What a child feature, run by an effect of its parent, takes from that parent.
 */
public class ChildFeatureData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final FeatureToRunSettings _settings;
	private final Pool _parentPool;
	private final Map<Long, CreaturesFeatureImpactData> _parentImpacts;

	public ChildFeatureData(FeatureToRunSettings settings, Pool parentPool, Map<Long, CreaturesFeatureImpactData> parentImpacts) {
		_settings = settings;
		_parentPool = parentPool;
		_parentImpacts = parentImpacts;
	}

	public FeatureToRunSettings getSettings() {
		return _settings;
	}

	/**
	 * The pool the parent was used from; null when it had none.
	 */
	public Pool getParentPool() {
		return _parentPool;
	}

	/**
	 * The parent's impact on each of its targets, by UIN, with the saves they rolled.
	 */
	public Map<Long, CreaturesFeatureImpactData> getParentImpacts() {
		return _parentImpacts;
	}
}
