package com.calsatro.d20.common.creature;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The feature behaviours a creature uses in place of the library's, one for each of its features.
 */
public class CreatureLocalBehaviors implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<FeatureBehavior> _behaviors = new ArrayList<>();

	public void clear() {
		_behaviors.clear();
	}

	public void setBehaviors(List<FeatureBehavior> behaviors) {
		_behaviors.clear();
		_behaviors.addAll(behaviors);
	}

	public void add(FeatureBehavior behavior) {
		_behaviors.add(behavior);
	}

	public void removeBehaviorForFeature(Feature feature) {
		_behaviors.removeIf(b -> b.getFeature().same(feature));
	}

	/**
	 * @return the creature's behaviour for the feature, or null
	 */
	public FeatureBehavior findBehavoirForFeture(Feature feature) {
		for (FeatureBehavior b : _behaviors)
			if (b.getFeature().same(feature))
				return b;
		return null;
	}
}
