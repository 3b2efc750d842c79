package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureConstants;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;

/**
 * Effect handler for the groups other than HP, such as "Saving Throw", "AC" and "Ability": the
 * effect's value (number, dice or expression) is worked out as for HP and recorded in each target's
 * impact data, from which the creature's modifiers are rebuilt while the feature is in effect on it.
 */
public class ModifierHandler extends BasicFeatureEffectHandler {

	@Override
	public void init(AbstractApp app) {
		super.init(app);
		compatibleGameSystems.add(ALL);
		compatibleFeatureTypes.add(ALL);
		key = "MODIFIER_HANDLER";
		handlerType = FeatureEffectHandler.HandlerType.EFFECT;
	}

	@Override
	public boolean isEffectsCompatibleWithHandler(FeatureEffect effect) {
		return !HpBonusHandler.GROUP_HP.equals(effect.getModifyGroup()) && !FeatureConstants.EFFECT_INERT.equals(effect.getModifyGroup());
	}

	@Override
	public void beforeEffectCalculation(FeatureEffectInProgress effectInProgress) {
		rollDiceForCompatibleEffects(effectInProgress);
	}

	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
		impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
		impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, true, currentTrigger);
	}
}
