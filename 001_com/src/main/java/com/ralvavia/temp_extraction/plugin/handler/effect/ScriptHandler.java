/*
 * Runs effect scripts through the app's script manager at several points in a feature behavior's
 * life: on apply, on reapply, after an effect is applied, and on cancel. Each path picks which
 * effects in progress qualify and which creatures are their targets, then hands both to
 * runEffectScript. calculate does nothing. Every path uses the inherited app field.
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

import java.util.ArrayList;
import java.util.List;

public class ScriptHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        // The "ALL" entry makes the handler compatible with every game system, feature type,
        // modify target and modify group. key and the EFFECT handler type identify it.
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        key = "SCRIPT_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.EFFECT;
    }

    @Override
    public void apply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
        // Only effects flagged as executed on this round run their script, with targets taken from
        // the effect's own accessTargets. A null or empty effect list skips the loop entirely.
        if (inProgress.getEffectInProgresses() != null && inProgress.getEffectInProgresses().isEmpty() == false) {
            inProgress.getEffectInProgresses().forEach(effect -> {
                if (effect.isExecutedOnThisRound())
                    app.accessScriptManager().runEffectScript(effect.accessTargets(app), effect);
            });
        }
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {

    }


    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        // Unlike apply, reapply runs every effect's script whatever its round flag.
        if (inProgress.getEffectInProgresses() != null && inProgress.getEffectInProgresses().isEmpty() == false) {
            inProgress.getEffectInProgresses().forEach(effect -> {
                List<AbstractCreatureInPlay> targets = new ArrayList<>();

                // Triggered target UINs take precedence and are turned into creatures through
                // app.accessCreature; otherwise the effect's regular targets are used. If both are
                // empty, the script still runs with an empty target list.
                if (effect.getTriggeredTargetList() != null && effect.getTriggeredTargetList().isEmpty() == false) {
                    effect.getTriggeredTargetList().forEach(t -> targets.add(app.accessCreature(t)));
                } else if (effect.accessTargets(app).isEmpty() == false) {
                    targets.addAll(effect.accessTargets(app));
                }
                app.accessScriptManager().runEffectScript(targets, effect);
            });
        }
    }

    @Override
    public void afterApplyEffect(FeatureEffectInProgress effectInProgress) {
        // Fires only for effects that carry a script and were executed this round.
        if (effectInProgress.getEffect().getScript() != null && effectInProgress.isExecutedOnThisRound()) {
            app.accessScriptManager().runEffectScript(effectInProgress.accessTargets(app), effectInProgress);
        }
    }

    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        inProgress.getEffectInProgresses().forEach(eip -> {
            // Runs the script only for the effect in progress whose effect equals the one being
            // cancelled, and only when that effect's trigger is OnCancel; every other effect is
            // left alone.
            if (eip.getEffect().equals(currentEffectToHandle) && currentEffectToHandle.getTrigger().equals(FeatureEffectTrigger.OnCancel)) {
                app.accessScriptManager().runEffectScript(eip.accessTargets(app), eip);
            }
        });
    }
}
