package com.ralvavia.temp_extraction.plugin.handler.effect.model;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A handler whose hooks do nothing, with the shared steps of the handlers. What a handler works on is
 * named in its four compatibility sets; "ALL" in a set matches anything.
 */
public abstract class BasicFeatureEffectHandler implements FeatureEffectHandler {
	public static final String ALL = "ALL";

	protected AbstractApp app;
	protected String key;
	protected FeatureEffectHandler.HandlerType handlerType;
	protected final Set<String> compatibleGameSystems = new HashSet<>();
	protected final Set<String> compatibleFeatureTypes = new HashSet<>();
	protected final Set<String> compatibleModifyTargets = new HashSet<>();
	protected final Set<String> compatibleModifyGroups = new HashSet<>();

	@Override
	public void init(AbstractApp app) {
		this.app = app;
	}

	public String getKey() {
		return key;
	}

	public FeatureEffectHandler.HandlerType getHandlerType() {
		return handlerType;
	}

	@Override
	public void clearCalculations(FeatureBehaviorInProgress inProgress) {
	}

	@Override
	public void beforeFeatureCalculation(FeatureBehaviorInProgress inProgress) {
	}

	@Override
	public void beforeEffectCalculation(FeatureEffectInProgress effectInProgress) {
	}

	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
	}

	@Override
	public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress) {
	}

	@Override
	public void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay target, CreaturesFeatureImpactData impactData) {
	}

	@Override
	public void afterApplyEffect(FeatureEffectInProgress effectInProgress) {
	}

	@Override
	public void afterApplyFeature(FeatureBehaviorInProgress inProgress) {
	}

	@Override
	public void afterFirstExecution(FeatureBehaviorInProgress inProgress) {
	}

	@Override
	public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
	}

	/**
	 * Works out the amount of a compatible effect, rolling its dice, unless it is already worked out
	 * and nothing asks for it again.
	 */
	protected void rollDiceForCompatibleEffects(FeatureEffectInProgress effectInProgress) {
		FeatureEffect effect = effectInProgress.getEffect();
		if (!isEffectsCompatibleWithHandler(effect) || (null != effect.getCalculatedActionValue() && !effect.isTotalRecalculationRequired()))
			return;
		effect.setCalculatedActionValue(effect.getActionValue().isExpression()
				? app.accessScriptManager().evalExpression(effect, effectInProgress.getFeatureBehaviorInProgress())
				: effect.getActionValue().getValue());
	}

	private static boolean matches(Set<String> compatible, String value) {
		return compatible.contains(ALL) || compatible.contains(value);
	}

	/**
	 * The game system in force and the feature's type ("Feature" or "Spell"); every kind of feature,
	 * a spell too, is a "Feature".
	 */
	public boolean isCompatibleWithFeature(FeatureBehaviorInProgress inProgress) {
		return matches(compatibleGameSystems, Rules.getInstance().getSystem())
				&& (matches(compatibleFeatureTypes, inProgress.getBehavior().getType()) || compatibleFeatureTypes.contains("Feature"));
	}

	/**
	 * The effect's modify group and target.
	 */
	public boolean isEffectsCompatibleWithHandler(FeatureEffect effect) {
		return matches(compatibleModifyGroups, effect.getModifyGroup()) && matches(compatibleModifyTargets, effect.getModifyTarget());
	}

	/**
	 * Whether any effect on the creature modifies the given target, such as "Temp HP".
	 */
	protected boolean impactedEffectsContainsModTarget(String modifyTarget, CreaturesFeatureImpactData impactData) {
		for (CreatureImpactedEffect impacted : impactData.getEffectsImpacted().values())
			if (modifyTarget.equals(impacted.getEffect().getModifyTarget()))
				return true;
		return false;
	}

	/**
	 * The creature's delta for one group, target and modify type; 0 when the feature left none.
	 */
	protected int selectFeatureHit(String group, String target, String modType, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData impactData) {
		Map<String, Map<String, Integer>> targets = impactData.getEffectsGroupDeltaFromFeature(group);
		if (null == targets || null == targets.get(target))
			return 0;
		Integer hit = targets.get(target).get(modType);
		return null == hit ? 0 : hit;
	}

	/**
	 * A healing effect adds, any other takes away.
	 */
	protected int setSign(FeatureEffect effect, int amount) {
		return effect.isHealing() ? Math.abs(amount) : -Math.abs(amount);
	}

	/**
	 * Records the effect's signed delta under its group, target and modify type. Stacking deltas add
	 * up; otherwise deltas of the same type do not stack and the larger one is kept.
	 *
	 * @return what the effect adds to the delta held for that type
	 */
	protected int processDeltaForEffect(FeatureEffect effect, Map<String, Map<String, Map<String, Integer>>> featureDeltas, int delta, boolean stacking) {
		Map<String, Integer> types = featureDeltas.computeIfAbsent(effect.getModifyGroup(), g -> new HashMap<>())
				.computeIfAbsent(effect.getModifyTarget(), t -> new HashMap<>());
		Integer held = types.get(effect.getModifyType());
		int result = delta;
		if (null != held)
			result = stacking ? held + delta : (Math.abs(held) >= Math.abs(delta) ? held : delta);
		types.put(effect.getModifyType(), result);
		return null == held ? result : result - held;
	}

	/**
	 * Turns the effect's impact on the creature into a delta, for the effects of the pass's trigger
	 * (null: any). On a reapply only effects that reapply count.
	 */
	protected void impactEffectAndModifyDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureEffect currentEffectToHandle, Boolean isThisReapplyAction, FeatureEffectTrigger currentTrigger) {
		if (null != currentTrigger && !currentEffectToHandle.getTrigger().equals(currentTrigger))
			return;
		CreatureImpactedEffect impacted = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId());
		int action = impacted.getCurrentEffectImpact();
		if (action != 0 && !(isThisReapplyAction && !currentEffectToHandle.isReapply()))
			impacted.setCurrentEffectDelta(processDeltaForEffect(currentEffectToHandle, impactData.getEffectsDeltaFromFeature(), setSign(currentEffectToHandle, action), false));
		else
			impacted.setCurrentEffectDelta(0);
	}
}
