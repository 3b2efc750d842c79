package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;

import java.io.Serializable;

/**
 * What a child feature, run by an effect of its parent, takes from that parent.
 */
public class ChildFeatureData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final FeatureToRunSettings _settings;
	private final Pool _parentPool;

	public ChildFeatureData(FeatureToRunSettings settings, Pool parentPool) {
		_settings = settings;
		_parentPool = parentPool;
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
}
