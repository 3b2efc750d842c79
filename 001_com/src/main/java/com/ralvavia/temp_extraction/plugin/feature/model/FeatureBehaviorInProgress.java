package com.ralvavia.temp_extraction.plugin.feature.model;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One use of a feature behavior by a caster, with the run-time state of each of its effects.
 */
public class FeatureBehaviorInProgress implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _id = UUID.randomUUID().toString();
	private final AbstractCreatureInPlay _caster;
	private final long _casterUIN;
	private final String _name;
	private final String _actionText;
	private final String _role;
	/** The behaviour applied: a copy the decision may change. */
	public final FeatureBehavior behavior;
	private final List<FeatureEffectInProgress> _effectInProgresses = new ArrayList<>();

	/**
	 * @param role the role of the app that started it, "judge" or "player"
	 */
	public FeatureBehaviorInProgress(AbstractCreatureInPlay caster, String name, String actionText, FeatureBehavior behavior, String role) {
		_caster = caster;
		_casterUIN = null == caster ? 0 : caster.getUIN();
		_name = name;
		_displayName = name;
		_actionText = actionText;
		this.behavior = behavior;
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

	/**
	 * Used by the caster of the UIN, with "use" as the action.
	 */
	public FeatureBehaviorInProgress(long casterUIN, String name, FeatureBehavior behavior, String role) {
		_caster = null;
		_casterUIN = casterUIN;
		_name = name;
		_displayName = name;
		_actionText = "use";
		this.behavior = behavior;
		_role = role;
		for (FeatureEffect effect : behavior.getFeatureEffects())
			_effectInProgresses.add(new FeatureEffectInProgress(this, effect));
	}

	public long getCasterUIN() {
		return _casterUIN;
	}

	public String getName() {
		return _name;
	}

	public FeatureBehavior getBehavior() {
		return behavior;
	}

	public List<FeatureEffectInProgress> getEffectInProgresses() {
		return _effectInProgresses;
	}

	private String _displayName;
	private String _parentTriggerId;
	private boolean _equipped;
	private int _calculatedDuration;

	/**
	 * Who uses the feature: the caster's name, or the role of the app for a caster without one.
	 */
	public String getOwner() {
		return null == _caster || null == _caster.getName() ? _role : _caster.getName();
	}

	/**
	 * @return the action, such as "Apply Spell"
	 */
	public String getActionWord() {
		return _actionText;
	}

	/**
	 * The name the use is shown under; the behaviour's name until changed.
	 */
	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	/**
	 * The descriptions of the effects, joined by commas.
	 *
	 * @param showDelta whether the values calculated for this use show
	 */
	public String getEffectDescription(boolean showDelta) {
		StringBuilder text = new StringBuilder();
		for (FeatureEffectInProgress effect : _effectInProgresses) {
			if (text.length() > 0)
				text.append(", ");
			text.append(effect.getEffect().getFullDescription(showDelta));
		}
		return text.toString();
	}

	/**
	 * The id of the trait or item whose equipping applied the feature, or null.
	 */
	public String getParentTriggerId() {
		return _parentTriggerId;
	}

	public void setParentTriggerId(String parentTriggerId) {
		_parentTriggerId = parentTriggerId;
	}

	public boolean isEquipped() {
		return _equipped;
	}

	public void setEquipped(boolean equipped) {
		_equipped = equipped;
	}

	/**
	 * @return the duration in rounds
	 */
	public int getCalculatedDuration() {
		return _calculatedDuration;
	}

	public void setCalculatedDuration(int calculatedDuration) {
		_calculatedDuration = calculatedDuration;
	}

	/**
	 * Whether an effect fires on the trigger.
	 */
	public boolean hasTrigger(FeatureEffectTrigger trigger) {
		return !getTriggeringEffects(trigger).isEmpty();
	}

	/**
	 * The effects that fire on the trigger.
	 */
	public List<FeatureEffectInProgress> getTriggeringEffects(FeatureEffectTrigger trigger) {
		List<FeatureEffectInProgress> effects = new ArrayList<>();
		for (FeatureEffectInProgress effect : _effectInProgresses)
			if (trigger == effect.getEffect().getTrigger())
				effects.add(effect);
		return effects;
	}

	public List<AbstractCreatureInPlay> accessTargets(com.calsatro.d20.common.AbstractApp app) {
		return app.accessCreatures(accessTargetsUINS());
	}

	/**
	 * @param initialTargets whether the targets chosen for the use, else those a trigger caught
	 */
	public List<AbstractCreatureInPlay> accessTargets(boolean initialTargets, com.calsatro.d20.common.AbstractApp app) {
		return initialTargets ? accessTargets(app) : accessTriggeredTargets(app);
	}

	/**
	 * Every effect targets the creatures.
	 */
	public void assignTargets(java.util.Collection<AbstractCreatureInPlay> targets) {
		for (FeatureEffectInProgress effect : _effectInProgresses)
			effect.assignTargets(targets);
	}

	public void clearTargets() {
		assignTargets(new ArrayList<>());
	}

	/**
	 * The UINs of the creatures a trigger caught.
	 */
	public Set<Long> accessTriggeredTargets() {
		return accessTriggeredTargetsUINS();
	}

	public List<AbstractCreatureInPlay> accessTriggeredTargets(com.calsatro.d20.common.AbstractApp app) {
		return app.accessCreatures(accessTriggeredTargetsUINS());
	}

	/**
	 * The effects that fire on the trigger are to hit the creatures.
	 */
	public void assignTriggeredTargets(List<AbstractCreatureInPlay> targets, FeatureEffectTrigger trigger) {
		for (FeatureEffectInProgress effect : getTriggeringEffects(trigger))
			effect.assignTriggeredTargets(targets);
	}

	public void assignTriggeredTargets(Set<Long> uins, FeatureEffectTrigger trigger) {
		for (FeatureEffectInProgress effect : getTriggeringEffects(trigger))
			effect.setTriggeredTargetList(uins.isEmpty() ? null : new java.util.HashSet<>(uins));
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

	private Pool _sourcePool;
	private ChildFeatureData _childFeatureData;
	private boolean _overrideMinimumDamage;
	private FeatureEffect _currentEffect;

	/**
	 * The pool the feature is used from; null when none (the judge's own feature).
	 */
	public Pool getSourcePool() {
		return _sourcePool;
	}

	public void setSourcePool(Pool sourcePool) {
		_sourcePool = sourcePool;
	}

	/**
	 * @return null unless an effect of another feature runs this one
	 */
	public ChildFeatureData getChildFeatureData() {
		return _childFeatureData;
	}

	public void setChildFeatureData(ChildFeatureData childFeatureData) {
		_childFeatureData = childFeatureData;
	}

	/**
	 * Whether a saved half may fall to nothing, rather than to the rules' least damage.
	 */
	public boolean isOverrideMinimumDamage() {
		return _overrideMinimumDamage;
	}

	public void setOverrideMinimumDamage(boolean overrideMinimumDamage) {
		_overrideMinimumDamage = overrideMinimumDamage;
	}

	/**
	 * The effect being worked on; before any, the first.
	 */
	public FeatureEffect getEffectInProgress() {
		if (null == _currentEffect && !_effectInProgresses.isEmpty())
			return _effectInProgresses.get(0).getEffect();
		return _currentEffect;
	}

	public void setEffectInProgress(FeatureEffect currentEffect) {
		_currentEffect = currentEffect;
	}

	/**
	 * The UINs of the creatures any effect targets.
	 */
	public Set<Long> accessTargetsUINS() {
		return collectUINs(true);
	}

	/**
	 * The UINs of the creatures a trigger caught for any effect.
	 */
	public Set<Long> accessTriggeredTargetsUINS() {
		return collectUINs(false);
	}

	private Set<Long> collectUINs(boolean initialTargets) {
		Set<Long> uins = new LinkedHashSet<>();
		for (FeatureEffectInProgress effect : _effectInProgresses)
			if (null != effect.accessTargets(initialTargets))
				uins.addAll(effect.accessTargets(initialTargets));
		return uins;
	}
}
