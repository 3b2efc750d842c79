/*
 * Resolves saving throws for a feature's targets and turns them into a per-effect outcome that
 * later steps read. Before feature calculation it rolls the primary and secondary saves for each
 * target, or copies the parent feature's outcomes for a child set to reuse them. The flag, total
 * and log entry are stored in the target's CreaturesFeatureImpactData, keyed by UIN. calculate and
 * calculateReapply then derive each effect's current-round result from those stored outcomes,
 * inverting it for effects that apply on a passed save, while forced save-or-fail effects are
 * reset through their own path. After a target is applied, the stored rolls go to the game log,
 * and a target whose result is true is dropped from effects cancelled on save.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.DiceRollResult;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SavingThrowHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp rulesRegistry) {
        super.init(rulesRegistry);
        this.compatibleGameSystems.add("ALL");
        this.compatibleFeatureTypes.add("ALL");
        this.compatibleModifyTargets.add("ALL");
        this.compatibleModifyGroups.add("ALL");
        this.key = "SAVING_THROW_HANDLER";
        this.handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void beforeFeatureCalculation(FeatureBehaviorInProgress inProgress){
        if (inProgress.getBehavior().getFeatureUsage().hasSavingThrow()) {
            // Targets and triggered targets are merged into a set of UINs, so a creature found in
            // both lists is rolled for only once.
            Set<Long> targets = new HashSet<>(inProgress.accessTargetsUINS());
            targets.addAll(inProgress.accessTriggeredTargetsUINS());
            // A child feature set to use its parent's saving throw rolls nothing here: it takes the
            // parent's outcome on each target (below).
            if (inProgress.getChildFeatureData()==null || !inProgress.getChildFeatureData().getSettings().isUseParentSavingThrow()) {
                List<AbstractCreatureInPlay> crs = app.accessCreatures(targets);
                for (AbstractCreatureInPlay creatureInPlay : crs) {
                    // The primary and secondary saves are checked independently, each only when
                    // its own holder has a saving throw; the outcome reaches later steps through
                    // the target's impact data, where checkSaveFromEffect stores it.
                    if (inProgress.getBehavior().getFeatureUsage().getPrimarySave().hasSavingThrow()) {
                        checkSaveFromEffect(inProgress.getBehavior().getFeatureUsage().getPrimarySave(), creatureInPlay, inProgress, FeatureEffectUseSave.Primary);
                   }
                    if (inProgress.getBehavior().getFeatureUsage().getSecondarySave().hasSavingThrow()) {
                        checkSaveFromEffect(inProgress.getBehavior().getFeatureUsage().getSecondarySave(), creatureInPlay, inProgress, FeatureEffectUseSave.Secondary);
                    }
                }
            } else {
                for (Long uin : targets) {
                    // Expects impact data for every target UIN in both the parent's impacts and
                    // this feature's map. Only the outcome flags and log entries are copied, not
                    // the result values.
                    CreaturesFeatureImpactData parent = inProgress.getChildFeatureData().getParentImpacts().get(uin);
                    CreaturesFeatureImpactData child = inProgress.getImpactDataMap().get(uin);
                    child.setPrimarySaveResultOnRound(parent.isPrimarySaveResultOnRound());
                    child.setPrimaryRoll(parent.getPrimaryRoll());
                    child.setSecondarySaveResultOnRound(parent.isSecondarySaveResultOnRound());
                    child.setSecondaryRoll(parent.getSecondaryRoll());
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
        // Same path as calculateReapply: both derive the result from stored outcomes and never
        // roll.
        calculateSaveForEffect(impactData,target,inProgress,currentEffectToHandle);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger effectTrigger) {
        calculateSaveForEffect(impactData,target,inProgress,currentEffectToHandle);
    }

    @Override
    public void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData impactData){
        // Game log output happens only for effects that are not forced save-or-fail, use a save,
        // and have had their save calculation performed; the roll matching the effect's save is
        // the one pushed.
        for (CreatureImpactedEffect impacted : impactData.getEffectsImpacted().values()) {
            FeatureEffect effect = impacted.getEffect();
            if(!impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
                if (!effect.getUseSave().equals(FeatureEffectUseSave.None)) {
                    if (effect.getUseSave().equals(FeatureEffectUseSave.Primary)) {
                        if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
                            ((DM) app).addToGameLog(impactData.getPrimaryRoll());
                        }
                    }
                    if (effect.getUseSave().equals(FeatureEffectUseSave.Secondary)) {
                        if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
                            ((DM) app).addToGameLog(impactData.getSecondaryRoll());
                        }
                    }
                }
            }
            // The stored result is already inverted for apply-on-save-passed effects: a passed
            // save stores true for an ordinary effect but false for one that applies on a pass, so
            // the removal below follows a pass in the first case and a failed save in the second.
            if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult()) {
                if (effect.isCancelForTargetIfSaved()) {
                    // The creature leaves both the targets and the triggered targets of every
                    // in-progress effect that shares this effect's processing id.
                    inProgress.getEffectInProgresses().stream()
                            .filter(inProgressEffect -> inProgressEffect.getEffect().getProcessingId() == effect.getProcessingId())
                            .forEach(inProgressEffect -> {
                                inProgressEffect.removeTarget(creatureInPlay);
                                inProgressEffect.removeTriggeredTarget(creatureInPlay);
                            });
                }
            }
        }
    }

    /**
     * Writes the effect's current-round save result into its CreatureImpactedEffect. On a first
     * calculation the result is the round outcome of the effect's save; once a calculation is
     * recorded, the stored value is recovered and then inverted again, so a reapply keeps it.
     * Example: a passed save on an apply-on-pass effect stores false; on reapply, false != true
     * gives true, and the inversion brings it back to false.
     */
    private void calculateSaveForEffect(CreaturesFeatureImpactData impactData,
                                        AbstractCreatureInPlay creatureInPlay,
                                        FeatureBehaviorInProgress inProgress,
                                        FeatureEffect effect) {
        if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
            checkForcedSave(impactData, effect);
        } else {
            // With no save used the result stays false, so an apply-on-pass effect with no save
            // ends up true.
            boolean result = false;
            if (!effect.getUseSave().equals(FeatureEffectUseSave.None)) {
                if (effect.getUseSave().equals(FeatureEffectUseSave.Primary) && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
                    result = impactData.isPrimarySaveResultOnRound();
                }
                if (effect.getUseSave().equals(FeatureEffectUseSave.Secondary) && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
                    result = impactData.isSecondarySaveResultOnRound();
                }
                // The stored result already holds the inversion below, so it is undone here first.
                if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
                    result = impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult() != effect.isApplyOnSavePassed();
                }
            }
            // Both saved flags are copied from the round outcomes whatever save this effect uses;
            // checkForcedSave later reads them from here.
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setSavedPrimary(impactData.isPrimarySaveResultOnRound());
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setSavedSecondary(impactData.isSecondarySaveResultOnRound());
            if (effect.isApplyOnSavePassed()) {
                result = !result;
            }
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setCurretRoundSaveResult(result);
        }
    }

    /**
     * Puts a forced save-or-fail effect back to an uncalculated state and zeroes the target's HP
     * delta. It then overwrites the current-round result of every impacted effect on this target,
     * not just this one, from this effect's stored saved flag for its save. When this effect
     * applies on a passed save, each entry is then inverted; with no save used, the entries keep
     * their earlier value and only that inversion happens.
     */
    private void checkForcedSave(CreaturesFeatureImpactData impactData, FeatureEffect effect){
        if(impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setSaveCalculationPerformed(false);
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setERCalculationPerformed(false);
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setNegated(false);
            impactData.setHpDelta(0);
            for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
                if (effect.getUseSave().equals(FeatureEffectUseSave.Primary)) {
                    entry.getValue().setCurretRoundSaveResult(impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedPrimary());
                } else if (effect.getUseSave().equals(FeatureEffectUseSave.Secondary)) {
                    entry.getValue().setCurretRoundSaveResult(impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedSecondary());
                }
                if (effect.isApplyOnSavePassed()) {
                    entry.getValue().setCurretRoundSaveResult(!entry.getValue().isCurretRoundSaveResult());
                }
            }
        }
    }




    /**
     * Returns whether the creature saved against the given save, rolling at most once per stored
     * outcome. The result flag, total and log entry go to the target's impact data in the primary
     * or secondary slot chosen by useSave.
     */
    private boolean checkSaveFromEffect(SavingThrowDataHolder save, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffectUseSave useSave){
        // The target and caster templates are rebound to the app before the DC expression and the
        // roll use them. The caster is the feature's own: the judge's feature has one of UIN 0 that
        // is no creature in play.
        creatureInPlay.getTemplate().restoreTransientReferences(app);
        inProgress.getCaster().getTemplate().restoreTransientReferences(app);
        boolean saved = false;
        // With roll-each-time set, only the stored log entry for the requested save is cleared;
        // whether a new roll happens is still decided by the stored result value below.
        if(inProgress.getEffectInProgress().isRollEachTime()) {
            if (creatureInPlay != null) {
                if (!useSave.equals(FeatureEffectUseSave.None)) {
                    if (useSave.equals(FeatureEffectUseSave.Primary)) {
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimaryRoll(null);
                    }if (useSave.equals(FeatureEffectUseSave.Secondary)) {
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondaryRoll(null);
                    }
                }
            }
        }
        int total = 0;
        GameLogEntry log = null;
        // A roll happens only while the requested save's stored result value is 0 or less. Once it
        // is positive, the stored outcome for that save is returned instead.
        if((useSave.equals(FeatureEffectUseSave.Primary) ? inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getPrimarySaveResultValue() : inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getSecondarySaveResultValue()) <= 0) {
            int expressionResult = 0;
            // The DC comes either from a script expression evaluated against the target's template
            // and this in-progress feature, or from a fixed value.
            if (save.getSaveDC().isExpression()) {
                expressionResult = app.accessScriptManager().evalExpression(creatureInPlay.getTemplate(), save.getSaveDC().getExpression(), inProgress, app.accessBinder_CreatureClass());
            } else {
                expressionResult = save.getSaveDC().getValue();
            }
            // A negative DC counts as saved at once: nothing is rolled, logged or stored.
            if (expressionResult < 0) {
                return true;
            } else {
                DiceRollResult result = creatureInPlay.rollSave(save.getSaveType());
                int raw = Integer.valueOf(result.raw());
                int mod = result.getModifier();
                total = result.resolveResult();
                // If the save name cannot be resolved or the log entry cannot be built, the
                // failure is only printed and a null log entry is stored with the outcome; the
                // save still resolves.
                try {
                    String saveType = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", save.getSaveType());
                    // A player's rolls are public; the judge's as its preference says.
                    boolean isPublic = !(app instanceof DM) || ((DM) app).showRolls();
                    log = GameLogTokenFactory.buildSaveAgainst(creatureInPlay, raw, new SavingThrow(saveType, mod), expressionResult, isPublic);
                } catch (Exception e) {
                    System.out.println("couldn't push to log for reasons " + e);
                }
                // A save passes when the total reaches the DC and the roll is not the minimum:
                // with DC 15, a total of 16 saves, but a minimum roll fails whatever its total.
                if (total >= expressionResult && !result.isMin()) {
                    saved = true;
                } else {
                    saved = false;
                }
                // The total is stored as the result value, so a later call for the same save
                // reuses this outcome only when the total was positive; a total of 0 or less rolls
                // again.
                if (inProgress.getImpactDataMap().get(creatureInPlay.getUIN()) != null) {
                    if (useSave.equals(FeatureEffectUseSave.Primary)) {
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimarySaveResultOnRound(saved);
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimarySaveResultValue(total);
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimaryRoll(log);
                    } else {
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondarySaveResultOnRound(saved);
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondarySaveResultValue(total);
                        inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setSecondaryRoll(log);
                    }
                } else {
                    saved = true;
                    inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).setPrimaryRoll(log);
                }
            }
        }else{
            // Reuses the stored outcome for the requested save; a useSave of None would return
            // false.
            if(useSave.equals(FeatureEffectUseSave.Primary)){
                saved = inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getPrimarySaveResultOnRound();
            }
            else if(useSave.equals(FeatureEffectUseSave.Secondary)){
                saved = inProgress.getImpactDataMap().get(creatureInPlay.getUIN()).getSecondarySaveResultOnRound();
            }
        }
        return saved;
    }
}
