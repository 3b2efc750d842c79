/*
 * Runs the child features attached to a feature's effects once that feature has been applied,
 * asking the app's feature behavior manager to run each child with its own settings. It registers
 * for every game system, feature type, target and group. Which effects fire depends on the trigger
 * of the applied feature. With no trigger, only effects set to apply immediately run, and those
 * with no trigger of their own are then marked to be ignored for the round; with a trigger, only
 * effects whose trigger equals it run. The ignore mark lives on each FeatureEffectInProgress, so
 * it persists across later calls on the same in-progress effects.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.calsatro.d20.common.AbstractApp;

import java.util.Map;

public class RunFeatureHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp rulesRegistry) {
        super.init(rulesRegistry);
        this.compatibleGameSystems.add("ALL");
        this.compatibleFeatureTypes.add("ALL");
        this.compatibleModifyTargets.add("ALL");
        this.compatibleModifyGroups.add("ALL");
        this.key = "RUN_FEATURE_HANDLER";
        this.handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }




    @Override
    public void afterApplyEffect(FeatureEffectInProgress effectInProgress){
        boolean run = false;
        if(effectInProgress.getEffect().getFeaturesToRun() != null){
            if(effectInProgress.isExecutedOnThisRound()){
                run = true;
            }
            if(effectInProgress.getEffect().isMultipleEffect()) {
                run =((effectInProgress.getEffect().getEffectMultiplyingSettings().getCloneId() <= 0) ||
                        effectInProgress.getEffect().getFeaturesToRun().isRunForRepeatedEffects());
            }
        }
    }

    @Override
    public void afterApplyFeature(FeatureBehaviorInProgress inProgress) {
        if(!inProgress.getEffectInProgresses().isEmpty()){
            for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
                // Effects already flagged for this round, and effects with no child features, are
                // skipped. The flag is set below, so an untriggered effect runs its children once
                // per round.
                if (!effect.isIgnoreOnCurrentRound() && effect.getEffect().getFeaturesToRun() != null) {
                    // A feature applied with no trigger runs only the effects flagged to apply
                    // immediately; the other effects wait for a matching trigger.
                    if (inProgress.getTrigger().equals(FeatureEffectTrigger.None)) {
                        if (effect.getEffect().isApplyImmediately()) {
                            // Children run in the iteration order of the effect's features-to-run
                            // map, with one runChildFeature call per entry.
                            for (Map.Entry<Feature, FeatureToRunSettings> entry : effect.getEffect().getFeaturesToRun().getFeaturesToRun().entrySet()) {
                                app.accessFeatureBehaviorManager().runChildFeature(effect, entry.getKey(), entry.getValue());
                            }
                            // Only an effect without a trigger of its own is marked, so a
                            // triggered effect that also applies immediately can still run its
                            // children through the branch below when its trigger arrives.
                            if (effect.getEffect().getTrigger().equals(FeatureEffectTrigger.None)) {
                                effect.setIgnoreOnCurrentRound(true);
                            }
                        }
                    }else {
                        // A triggered run sets no ignore mark, so the same effect runs its
                        // children again each time a feature with a matching trigger is applied.
                        if (effect.getEffect().getTrigger().equals(inProgress.getTrigger())) {
                            for (Map.Entry<Feature, FeatureToRunSettings> entry : effect.getEffect().getFeaturesToRun().getFeaturesToRun().entrySet()) {
                                app.accessFeatureBehaviorManager().runChildFeature(effect, entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
            }
        }
    }

}
