package com.ralvavia.temp_extraction.plugin.feature.service;

import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The feature library data the judge shares with players, so both sides run the same features. It
 * carries the judge's hash of it, so a player can ask whether it is still current.
 */
public class FeatureLibraryCommonData implements Serializable {
	private static final long serialVersionUID = 1L;

	private long _gmHash;
	private List<Script> _scripts = new ArrayList<>();
	private List<CreatureClassTemplate> _creatureClassTemplates = new ArrayList<>();
	private List<FeatureBehavior> _behaviors = new ArrayList<>();
	private List<String> _usageNames = new ArrayList<>();
	private Map<String, String> _featureClasses = new HashMap<>();
	private List<Pool> _pools = new ArrayList<>();
	private List<FeatureTrigger> _triggers = new ArrayList<>();

	public long getGmHash() {
		return _gmHash;
	}

	public void setGmHash(long gmHash) {
		_gmHash = gmHash;
	}

	public List<Script> getScripts() {
		return _scripts;
	}

	public void setScripts(List<Script> scripts) {
		_scripts = scripts;
	}

	public List<CreatureClassTemplate> getCreatureClassTemplates() {
		return _creatureClassTemplates;
	}

	public void setCreatureClassTemplates(List<CreatureClassTemplate> creatureClassTemplates) {
		_creatureClassTemplates = creatureClassTemplates;
	}

	public List<FeatureBehavior> getBehaviors() {
		return _behaviors;
	}

	public void setBehaviors(List<FeatureBehavior> behaviors) {
		_behaviors = behaviors;
	}

	/**
	 * The usage types of the game system; the first is the default.
	 */
	public List<String> getUsageNames() {
		return _usageNames;
	}

	public void setUsageNames(List<String> usageNames) {
		_usageNames = usageNames;
	}

	/**
	 * The class of feature for each feature type ("Feature", "Spell"), by class name.
	 */
	public Map<String, String> getFeatureClasses() {
		return _featureClasses;
	}

	public List<Pool> getPools() {
		return _pools;
	}

	public void setPools(List<Pool> pools) {
		_pools = pools;
	}

	public List<FeatureTrigger> getTriggers() {
		return _triggers;
	}

	public void setTriggers(List<FeatureTrigger> triggers) {
		_triggers = triggers;
	}

	/**
	 * Of the content only; the stamped hash is left out, so stamping it does not change it.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(_scripts, _behaviors, _usageNames, _featureClasses, _creatureClassTemplates, _pools, _triggers);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FeatureLibraryCommonData))
			return false;
		FeatureLibraryCommonData other = (FeatureLibraryCommonData) o;
		return _scripts.equals(other._scripts) && _behaviors.equals(other._behaviors) && _usageNames.equals(other._usageNames) && _featureClasses.equals(other._featureClasses)
				&& _creatureClassTemplates.equals(other._creatureClassTemplates) && _pools.equals(other._pools) && _triggers.equals(other._triggers);
	}
}
