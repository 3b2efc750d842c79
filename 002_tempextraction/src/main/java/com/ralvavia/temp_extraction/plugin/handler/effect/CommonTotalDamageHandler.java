/*
 * Turns per-effect impacts into signed HP deltas and applies their sum to the creature.
 * beforeEffectCalculation resolves the action value of each compatible effect before calculation.
 * calculate and calculateReapply take the current impact stored by earlier handlers, sign it and
 * merge it into the feature's delta map through processDeltaForEffect. apply then totals the "HP"
 * group's "HP" target and hurts or heals the creature. The handler is compatible only with the
 * "Feature" type, the "HP" target and the "HP" group, and runs per effect.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Map;

public class CommonTotalDamageHandler extends BasicFeatureEffectHandler {

    /**
     * Group key under which damage deltas build up. apply acts only when this group holds an "HP"
     * target.
     */
    public static final String GROUP_HP = "HP";

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("Feature");

        compatibleModifyTargets.add("HP");
        compatibleModifyGroups.add(GROUP_HP);

        key = "DAMAGE_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress effectInProgress) {
        //check effect compatibility with handler scope
        if (isEffectsCompatibleWithHandler(effectInProgress.getEffect())) {
            resolveEffectDelta(effectInProgress.getEffect(), effectInProgress.getFeatureBehaviorInProgress());
        }
    }

    /**
     * Sums the hit for each modification type stored under the HP group and target. A negative
     * total hurts by its absolute value, a positive one heals, and zero changes nothing. For
     * example, -6 and -4 give -10, which is hurt(10). The delta is saved before prior HP is
     * updated.
     */
    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress context) {

        //Damage from all effect should be calculated to "HP" GROUP as this one could be a target for damage calculation
        if (impactData.getEffectsDeltaFromFeature().containsKey(GROUP_HP) && impactData.getEffectsDeltaFromFeature().get(GROUP_HP).containsKey("HP")) {
            Map<String, Map<String, Integer>> group = impactData.getEffectsDeltaFromFeature().get(GROUP_HP);
            int total = 0;
            for (String modType : group.get("HP").keySet()) {
                total += selectFeatureHit("HP", "HP", modType, creatureInPlay, impactData);
            }
            //to process dying correctly
            if (total < 0) {
                creatureInPlay.getTemplate().hurt(-total);
            } else if (total > 0) {
                creatureInPlay.getTemplate().heal(total, false);
            }
            impactData.setHpDelta(total);
            creatureInPlay.getTemplate().updatePriorHP(); //updating prior HP after HP delta saved
        } else {
            for (String s : impactData.getEffectsDeltaFromFeature().keySet()) {
            }
        }
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
    }

    /**
     * Runs only when the effect's trigger matches or no trigger is given. Both branches read the
     * same current impact.
     */
    @Override
    protected void impactEffectAndModifyDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureEffect currentEffectToHandle, Boolean isThisReapplyAction, FeatureEffectTrigger currentTrigger) {
        if(currentEffectToHandle.getTrigger().equals(currentTrigger) || currentTrigger == null){
            int action = 0;

            if (currentEffectToHandle.getUseSave().equals(FeatureEffectUseSave.None) && !impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isNegated()) {
                action = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();
            } else {
                action = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();
            }

            // A nonzero action is signed, merged into the feature deltas, and the merged result
            // becomes the current delta. Otherwise the raw action is stored, which is 0 or the
            // unsigned impact of a skipped reapply.
            if(action != 0 && !(isThisReapplyAction && !currentEffectToHandle.isReapply())){ //a reapply only counts for effects marked as reapplied
                //set delta from effect
                Map<String, Map<String, Map<String, Integer>>> featureDeltas = impactData.getEffectsDeltaFromFeature();
                int curDmg = setSign(currentEffectToHandle, action);
                int result = processDeltaForEffect(currentEffectToHandle, featureDeltas, curDmg, true);

                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(result);
            }else{
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectDelta(action);
            }
        }
    }


    /**
     * Resolve damage. Result should be placed in calculated field  currentEffect.setCalculatedActionValue(Integer)
     */
    private void resolveEffectDelta(FeatureEffect modifier, FeatureBehaviorInProgress context) {
        Integer res = 0;
        if (modifier.isResolved()) {
            if (modifier.getActionValue().isExpression() && modifier.isTotalRecalculationRequired()) {
                modifier.setProcessedExpression(FeatureScriptManager.getInstance().processRollOnceDiceExpressions(modifier.getActionValue().getExpression(), modifier, context));
                res = modifier.getCalculatedActionValue();
            } else {
                if (modifier.isRollEachTime()) {
                    modifier.setProcessedExpression(FeatureScriptManager.getInstance().processRollOnceDiceExpressions(modifier.getActionValue().getExpression(), modifier, context));
                }
                res = modifier.getActionValue().getValue();
            }
        } else {//if calculated flag false and action is expression it is a case for immediate calculation
            // A roll-each-time effect has just had its processed expression set, so evaluation
            // here happens only when total recalculation is required. After evaluation the number
            // replaces the processed text and is stored as the calculated value.
            if (modifier.getActionValue().isExpression()) {
                if (modifier.isRollEachTime()) {
                    modifier.setProcessedExpression(FeatureScriptManager.getInstance().processRollOnceDiceExpressions(modifier.getActionValue().getExpression(), modifier, context));
                }
                if (modifier.getProcessedExpression() == null || modifier.isTotalRecalculationRequired()) {
                    res = FeatureScriptManager.getInstance().evalExpression(modifier, context);
                    modifier.setProcessedExpression(String.valueOf(res));
                    modifier.setCalculatedActionValue(res);
                }
            } else {
                // A plain value is copied straight into the calculated action value.
                res = modifier.getActionValue().getValue();
                modifier.setCalculatedActionValue(res);
            }
        }
        modifier.setResolved(true);
    }
}
