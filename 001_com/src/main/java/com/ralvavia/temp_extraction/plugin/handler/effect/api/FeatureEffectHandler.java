package com.ralvavia.temp_extraction.plugin.handler.effect.api;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;

/**
 * One step of the effect pipeline. The launcher calls the hooks in this order: clearCalculations,
 * beforeFeatureCalculation, beforeEffectCalculation, calculate (or calculateReapply) per target and
 * effect; then apply and afterApplyTarget per target, afterApplyEffect, afterApplyFeature and, on the
 * first execution, afterFirstExecution. cancel runs when an applied feature ends.
 */
public interface FeatureEffectHandler {

	/**
	 * USAGE handlers work on the feature's usage (saves, attack, resistance, pools) for every effect;
	 * EFFECT handlers only on the effects they are compatible with.
	 */
	enum HandlerType {
		USAGE, EFFECT
	}

	void init(AbstractApp app);

	void clearCalculations(FeatureBehaviorInProgress inProgress);

	void beforeFeatureCalculation(FeatureBehaviorInProgress inProgress);

	void beforeEffectCalculation(FeatureEffectInProgress effectInProgress);

	void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger);

	void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger);

	void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress);

	void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay target, CreaturesFeatureImpactData impactData);

	void afterApplyEffect(FeatureEffectInProgress effectInProgress);

	void afterApplyFeature(FeatureBehaviorInProgress inProgress);

	void afterFirstExecution(FeatureBehaviorInProgress inProgress);

	void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger);
}
