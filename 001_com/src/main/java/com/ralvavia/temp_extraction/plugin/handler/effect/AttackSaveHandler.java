/*
 * Resolves an attack roll against each target's defense for effects whose save is an attack, and
 * records the outcome on the per-effect entries of CreaturesFeatureImpactData, keyed by processing
 * id. beforeFeatureCalculation works out the attack value once and stores it on the feature
 * usage's AttackDataHolder. calculate and calculateReapply both run the same comparison for each
 * target. afterApplyTarget writes the stored roll to the game log and removes targets that saved
 * an effect marked cancel-if-saved, while clearCalculations resets the holder for the next use. A
 * usage with no AttackDataHolder is skipped by the calculation steps.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.util.ArrayList;
import java.util.Map;

public class AttackSaveHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        // "ALL" in each compatibility set lets this handler match any game system, feature type,
        // modify target and modify group.
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        key = "ATTACK_SAVE_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void clearCalculations(FeatureBehaviorInProgress inProgress){
        // A null holder means the feature makes no attack; otherwise the roll, processed
        // expression and computed value are cleared so beforeFeatureCalculation starts over.
        AttackDataHolder tempDataHolder = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder();
        if(tempDataHolder != null){
            tempDataHolder.setRolled(false);
            tempDataHolder.setProcessedExpression(null);
            tempDataHolder.setCalclulatedAttack(null);
        }
    }

    @Override
    public void beforeFeatureCalculation(FeatureBehaviorInProgress inProgress) {
        if (inProgress.getBehavior().getFeatureUsage().getAttackDataHolder() != null) {
            AttackDataHolder dataHolder = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder();
            Integer roll = 0;
            // For an expression, the roll-once dice are resolved first and the processed text is
            // kept, so calculateSaveForEffect can evaluate it again per target when rolling each
            // time; a plain value is copied as it is.
            if (dataHolder.getAttackBonus().isExpression()) {
                dataHolder.setProcessedExpression(app.accessScriptManager().processRollOnceDiceExpressions(dataHolder.getAttackBonus().getExpression(), inProgress));
                roll = app.accessScriptManager().evalExpression(dataHolder.getProcessedExpression(), inProgress);
                dataHolder.setCalclulatedAttack(roll);
            } else dataHolder.setCalclulatedAttack(dataHolder.getAttackBonus().getValue());
        }
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        calculateSaveForEffect(impactData, target, inProgress, currentEffectToHandle);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger effectTrigger) {
        calculateSaveForEffect(impactData, target, inProgress, currentEffectToHandle);
    }

    private void calculateSaveForEffect(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect effect) {
        boolean result = false;
        AbstractCreatureInPlay caster = inProgress.getCaster();
        AttackDataHolder dataHolder = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder();
        if (dataHolder != null) {
            // A forced entry skips the roll; checkForcedSave rebuilds the save results from the
            // stored attack outcome instead.
            if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
                checkForcedSave(impactData, effect);
            } else {
                // Repeated multiple effects, and clones after the first, roll afresh per target.
                // The flag is cleared after this effect, so it holds only for this call.
                if ((effect.isMultipleEffect() && effect.getEffectMultiplyingSettings().getMultApplyType().equals(MultApplyType.Repeat))
                        || (effect.isMultipleEffect() && effect.getEffectMultiplyingSettings().getCloneId() > 1)) {
                    dataHolder.setRollEachTime(true);
                }
                if (effect.getUseSave().equals(FeatureEffectUseSave.Attack) && dataHolder != null) {
                    if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackRoled()) {
                        // When the entry has already rolled, the stored result already has
                        // applyOnSavePassed applied. Comparing it with that flag undoes the flip,
                        // and the flip below redoes it. Example: a stored true with the flag set
                        // gives false here and true again below, so a repeat call stores the same
                        // value.
                        result = impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult() != effect.isApplyOnSavePassed();
                    } else {
                        int rollResult = 0;
                        if (dataHolder.isRollEachTime() && dataHolder.getProcessedExpression() != null) {
                            // Per-target evaluation uses the target's template. Otherwise the
                            // shared value from beforeFeatureCalculation is used; it must be set
                            // by then, since it is unboxed to int.
                            rollResult = app.accessScriptManager().evalExpression(creatureInPlay.getTemplate(), dataHolder.getProcessedExpression(), inProgress, app.accessBinder_CreatureClass());
                        } else {
                            rollResult = dataHolder.getCalclulatedAttack();
                        }
                        String throwType = dataHolder.getThrowType();
                        ArmorClassModifiers ACMods = new ArmorClassModifiers(creatureInPlay.getTemplate(), EffectModifiers.getFinalACModifiers(creatureInPlay));
                        int mod = 0;
                        // AC, Touch and Flat match in any letter case. Any other name must equal a
                        // custom defense name exactly; no match leaves the defense at 0, and when
                        // no custom names are defined the normal AC is used.
                        if (throwType.equalsIgnoreCase("AC")) {
                            mod = ACMods.resolveNormal_Modified();
                        } else if (throwType.equalsIgnoreCase("Touch")) {
                            mod = ACMods.resolveTouch_Modified();
                        } else if (throwType.equalsIgnoreCase("Flat")) {
                            mod = ACMods.resolveFlat_Modified();
                        } else {
                            int[] customs = resolveCustomDefenses((CreatureInPlay) creatureInPlay);
                            String[] names = app.accessCustomDefense();
                            if (names != null) {
                                for (int i = 0; i < names.length; i++) {
                                    if (throwType.equals(names[i])) {
                                        mod = customs[i];
                                        break;
                                    }
                                }
                            } else mod = ACMods.resolveNormal_Modified();
                        }
                        ArrayList<GameLogEntryToken> tokens = new ArrayList<>();
                        tokens.add(GameLogTokenFactory.buildCtr(caster));
                        tokens.add(GameLogTokenFactory.buildText(" rolls a modified "));
                        // A player's rolls are public; the judge's as its preference says.
                        boolean isPublic = !(app instanceof DM) || ((DM) app).showRolls();
                        tokens.add(GameLogTokenFactory.DiceRolls.d20(rollResult, caster, isPublic));
                        tokens.add(GameLogTokenFactory.buildText(" vs. "));
                        tokens.add(GameLogTokenFactory.buildCtr(creatureInPlay));
                        tokens.add(GameLogTokenFactory.buildText(" [" + throwType + ": " + mod + " ]."));
                        boolean useAD = false;
                        useAD = app.accessPreferences().accessBoolean("useAD");
                        // The log entry is only built here. afterApplyTarget adds it to the game
                        // log, and only the last entry built is kept on impactData.
                        GameLogEntry log = new GameLogEntry(tokens, "Dice Rolls");
                        // True means the defense beats the roll, so the attack misses and the
                        // target counts as saved; a tie is a hit. Example: AC 15 against a roll of
                        // 15 gives false, and against 14 gives true.
                        result = mod > rollResult;
                        impactData.setAttackRoll(log);
                        impactData.getEffectsImpacted().get(effect.getProcessingId()).setAttackRoled(true);
                    }
                }
                dataHolder.setRollEachTime(false);
                // Flipped for an effect that applies only on a passed save. For non-Attack effects
                // the result is still false here, so the stored value equals this flag.
                if (effect.isApplyOnSavePassed()) {
                    result = !result;
                }
                impactData.getEffectsImpacted().get(effect.getProcessingId()).setCurretRoundSaveResult(result);
                // attackPassed is kept as the inverse of the stored save result for this entry.
                impactData.getEffectsImpacted().get(effect.getProcessingId()).setAttackPassed(!result);
            }
        }
    }

    private void checkForcedSave(CreaturesFeatureImpactData impactData, FeatureEffect effect) {
        if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()) {
            // Clearing these flags and the hp delta makes CommonEnergyResistanceHandler work out
            // halving and resistance again on its next pass for this entry.
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setSaveCalculationPerformed(false);
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setERCalculationPerformed(false);
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setNegated(false);
            impactData.setHpDelta(0);
            // Every entry in the map, not just this effect's, gets its result from this effect's
            // settings. For Attack effects the result comes from this effect's attackPassed flag,
            // and it is then flipped if the effect applies on a passed save. If neither setting
            // holds, nothing changes; if only the flip holds, each call toggles every entry.
            for (Map.Entry<Integer, CreatureImpactedEffect> entry : impactData.getEffectsImpacted().entrySet()) {
                if (effect.getUseSave().equals(FeatureEffectUseSave.Attack)) {
                    entry.getValue().setCurretRoundSaveResult(!impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackPassed());
                }
                if (effect.isApplyOnSavePassed()) {
                    entry.getValue().setCurretRoundSaveResult(!entry.getValue().isCurretRoundSaveResult());
                }
            }
        }
    }

    @Override
    public void afterApplyTarget(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay creatureInPlay, CreaturesFeatureImpactData impactData) {
        // Logs the stored roll once if any non-forced Attack effect rolled. An effect saved with
        // cancel-if-saved drops this creature from every in-progress effect that has the same
        // processing id.
        boolean rollLogged = false;
        for (CreatureImpactedEffect impacted : impactData.getEffectsImpacted().values()) {
            FeatureEffect effect = impacted.getEffect();
            if (!impactData.getEffectsImpacted().get(effect.getProcessingId()).isForcedSaveOrFail()
                    && !effect.getUseSave().equals(FeatureEffectUseSave.None) && effect.getUseSave().equals(FeatureEffectUseSave.Attack)
                    && (impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackRoled()) && !rollLogged) {
                // Only a DM app writes the roll to the game log, but rollLogged is set either way,
                // so at most one roll is logged per call.
                if (app instanceof DM) ((DM) app).addToGameLog(impactData.getAttackRoll());
                rollLogged = true;
            }
            if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult() && effect.isCancelForTargetIfSaved()) {
                inProgress.getEffectInProgresses().stream()
                        .filter(inProgressEffect -> inProgressEffect.getEffect().getProcessingId() == effect.getProcessingId())
                        .forEach(inProgressEffect -> {
                            inProgressEffect.removeTarget(creatureInPlay);
                            inProgressEffect.removeTriggeredTarget(creatureInPlay);
                        });
            }
        }
    }

    /**
     * Returns three slots, each the template's custom defense score plus, when the creature has
     * effects, the matching final custom modifier. Slot i pairs with the i-th name from
     * app.accessCustomDefense(). Example: a score of 12 and a modifier of 2 give 14.
     */
    private int[] resolveCustomDefenses(CreatureInPlay creature) {
        int[] modifiers = new int[3];
        short[] scores = creature.getTemplate().getCustomDefense();
        if (creature.hasEffects()) {
            EffectScoreModifier[] ACMods = EffectModifiers.getFinalACModifiers(creature).getCustomModifier();
            for (int i = 0; i < ACMods.length; i++) modifiers[i] = ACMods[i].getModifier();
        }
        for (int i = 0; i < modifiers.length; i++) modifiers[i] = modifiers[i] + scores[i];
        return modifiers;

    }
}
