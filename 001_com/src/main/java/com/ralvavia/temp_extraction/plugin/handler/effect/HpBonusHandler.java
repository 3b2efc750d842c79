/*
 * Applies temporary hit points and fast healing to a creature from feature effects in the "HP"
 * group, registering for the "Temp HP" and "Fast Healing" targets only. Before effect calculation
 * it has the base class roll dice for compatible effects. calculate and calculateReapply hand each
 * effect to the base class's impactEffectAndModifyDelta and differ only in the boolean they pass.
 * apply then reads the deltas stored under the HP group, sums each target's modifier types through
 * selectFeatureHit, and writes the totals onto the creature's template, temp HP first. cancel
 * resets the same template fields.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Map;

public class HpBonusHandler extends BasicFeatureEffectHandler {

    /**
     * Key of the delta group that apply reads and that init registers as the compatible group;
     * both "Temp HP" and "Fast Healing" are looked up inside it.
     */
    public static final String GROUP_HP = "HP";


    @Override
    public void init(AbstractApp rulesRegistry) {
        // The base init runs first with the app, and the two modify targets added after it are the
        // same keys that apply and cancel look for.
        super.init(rulesRegistry);
        this.compatibleGameSystems.add("ALL");
        this.compatibleFeatureTypes.add("ALL");
        this.compatibleModifyTargets.add("Temp HP");
        this.compatibleModifyTargets.add("Fast Healing");
        this.compatibleModifyGroups.add(GROUP_HP);
        this.key = "HP_BONUS_HANDLER";
        this.handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void beforeEffectCalculation(FeatureEffectInProgress effectInProgress){
        rollDiceForCompatibleEffects(effectInProgress);
    }


    @Override
    public void cancel(CreaturesFeatureImpactData impactData,
                       AbstractCreatureInPlay target,
                       FeatureBehaviorInProgress inProgress,
                       FeatureEffect currentEffectToHandle,
                       FeatureEffectTrigger currentTrigger) {
        // Cancelling fast healing clears regeneration and sets the rate to 0, and cancelling temp HP
        // sets the temp HP to 0, whatever was applied.
        if(impactedEffectsContainsModTarget("Fast Healing", impactData)){
            target.getTemplate().setRegenerates(false);
            target.getTemplate().setFastHeal(0);
        }
        if(impactedEffectsContainsModTarget("Temp HP", impactData)){
            target.getTemplate().applyNewHPTemp((short) 0);
        }
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress){
        // Each step does nothing unless the impact data holds the HP group with its own target
        // inside it, so an effect touching only one of the two leaves the other field alone.
        applyTempHP(impactData, creatureInPlay);
        applyFastHealing(impactData, creatureInPlay);
    }

    private void applyTempHP(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay) {

        if(impactData.getEffectsDeltaFromFeature().containsKey(GROUP_HP)){
            Map<String,Map<String,Integer>> group = impactData.getEffectsGroupDeltaFromFeature(GROUP_HP);
            if(group.containsKey("Temp HP")){
                int total = 0;
                // Each modifier type under "Temp HP" adds one selectFeatureHit value: types giving
                // 5 and 3 total 8, applied as 8 temp HP. The cast to short keeps only the low 16
                // bits of the sum.
                for (String modType : group.get("Temp HP").keySet()) {
                    total = total + selectFeatureHit(GROUP_HP,"Temp HP", modType,creatureInPlay,impactData);
                }
                // Prior HP is recorded whenever a Temp HP entry exists, even when the total is 0
                // and no new temp HP follows.
                creatureInPlay.getTemplate().updatePriorHP();
                // A zero total leaves the current temp HP in place, whereas cancel forces it to 0.
                if(total != 0) {
                    creatureInPlay.getTemplate().applyNewHPTemp((short) total);
                }
            }
        }
    }

    private void applyFastHealing(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay) {

        if(impactData.getEffectsDeltaFromFeature().containsKey(GROUP_HP)){
            Map<String,Map<String,Integer>> group = impactData.getEffectsGroupDeltaFromFeature(GROUP_HP);
            if(group.containsKey("Fast Healing")){
                int total = 0;
                for (String modType : group.get("Fast Healing").keySet()) {
                    total = total + selectFeatureHit(GROUP_HP,"Fast Healing", modType,creatureInPlay,impactData);
                }
                // Any nonzero total, negative included, turns regeneration on at that rate; a zero
                // total turns it off and writes a rate of 0.
                if(total != 0) {
                    creatureInPlay.getTemplate().setRegenerates(true);
                    creatureInPlay.getTemplate().setFastHeal((short) total);
                }else {
                    creatureInPlay.getTemplate().setRegenerates(false);
                    creatureInPlay.getTemplate().setFastHeal((short) total);
                }
            }
        }
    }


    @Override
    public void calculate(CreaturesFeatureImpactData impactData,
                          AbstractCreatureInPlay target,
                          FeatureBehaviorInProgress inProgress,
                          FeatureEffect currentEffectToHandle,
                          FeatureEffectTrigger currentTrigger) {
        // The false passed here, against true in calculateReapply, is the only difference between
        // the two calculation paths.
        impactEffectAndModifyDelta(impactData,target,currentEffectToHandle,false,currentTrigger);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData,
                                 AbstractCreatureInPlay creatureInPlay,
                                 FeatureBehaviorInProgress inProgress,
                                 FeatureEffect currentEffectToHandle,
                                 FeatureEffectTrigger currentTrigger) {
        impactEffectAndModifyDelta(impactData,creatureInPlay,currentEffectToHandle,true,currentTrigger);
    }
}
