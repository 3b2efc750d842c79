package com.ralvavia.temp_extraction.plugin.feature.model;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One use of a feature behavior by a caster, with the run-time state of each of its effects.
 */
public class FeatureBehaviorInProgress implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _id = UUID.randomUUID().toString();
	private final AbstractCreatureInPlay _caster;
	private final String _name;
	private final String _actionText;
	private final String _role;
	private final FeatureBehavior _behavior;
	private final List<FeatureEffectInProgress> _effectInProgresses = new ArrayList<>();

	/**
	 * @param role the role of the app that started it, "judge" or "player"
	 */
	public FeatureBehaviorInProgress(AbstractCreatureInPlay caster, String name, String actionText, FeatureBehavior behavior, String role) {
		_caster = caster;
		_name = name;
		_actionText = actionText;
		_behavior = behavior;
		_role = role;
		for (FeatureEffect effect : behavior.getFeatureEffects())
			_effectInProgresses.add(new FeatureEffectInProgress(this, effect));
	}

	public String getId() {
		return _id;
	}

	public AbstractCreatureInPlay getCaster() {
		return _caster;
	}

	public long getCasterUIN() {
		return _caster.getUIN();
	}

	public String getName() {
		return _name;
	}

	public FeatureBehavior getBehavior() {
		return _behavior;
	}

	public List<FeatureEffectInProgress> getEffectInProgresses() {
		return _effectInProgresses;
	}

	private boolean _overwriteOrigin;
	private List<MapTemplate> _templates = new ArrayList<>();

	/**
	 * The templates placed on the map for this use.
	 */
	public List<MapTemplate> getTemplates() {
		return _templates;
	}

	public void setTemplates(List<MapTemplate> templates) {
		_templates = templates;
	}

	/**
	 * Whether the judge chose, on closing the editor, to store the edited behaviour over the library's.
	 */
	public boolean isOverwriteOrigin() {
		return _overwriteOrigin;
	}

	public void setOverwriteOrigin(boolean overwriteOrigin) {
		_overwriteOrigin = overwriteOrigin;
	}

	private final HashMap<Long, CreaturesFeatureImpactData> _impactDataMap = new HashMap<>();
	private FeatureEffectTrigger _trigger = FeatureEffectTrigger.None;

	/**
	 * What the feature does to each target, by the target's UIN.
	 */
	public Map<Long, CreaturesFeatureImpactData> getImpactDataMap() {
		return _impactDataMap;
	}

	/**
	 * The trigger of the pass being calculated or applied; None when the feature is applied directly.
	 */
	public FeatureEffectTrigger getTrigger() {
		return _trigger;
	}

	public void setTrigger(FeatureEffectTrigger trigger) {
		_trigger = trigger;
	}
}
