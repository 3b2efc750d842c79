/*
 * Works out the size of one effect on one creature and stores it as the effect's current impact.
 * It applies evasion, then save-based halving or negation, then the elemental resistance for the
 * effect's modify type. Flags on the per-effect impact record (expression calculated, save
 * calculation performed, ER calculation performed) make each step run once per effect, even when
 * both calculate and calculateReapply reach calculateTotalDelta. Registered as a Spring service.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.feat.Feat_Evasion;

import org.springframework.stereotype.Service;

@Service
public class CommonEnergyResistanceHandler extends BasicFeatureEffectHandler {


    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");

        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");

        key = "RESISTANCE_HANDLER";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        calculateTotalDelta(impactData, creatureInPlay, context, currentEffectToHandle);
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        calculateTotalDelta(impactData, target, context, currentEffectToHandle);
    }

    private void calculateTotalDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle) {
        // Null when the creature's template lacks the evasion feat, and then no evasion applies.
        Feat_Evasion feat_Evasion = creatureInPlay.getTemplate().getFeats().accessFeat_Evasion();
        // Defaults to 1. The rules lookup may replace it, and any exception, including a value
        // that is not a Byte, keeps the default.
        byte REF = 1;
        try {
            REF = (Byte)Rules.getInstance().getFieldValue("Rules.Save.EVASION_SAVE");
        } catch (Exception e) {
        }
        boolean isEvasionApplied = false;
        boolean isImprovedEvasionApplied = false;

        // The effect's save setting is matched, ignoring case, against "primary", "secondary" and
        // "both".
        String whichSave = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getEffect().getUseSave().getName();

        // A primary save of the evasion save type grants evasion whatever the save result type.
        // The secondary check below also requires the result type "half".
        if (whichSave.equalsIgnoreCase("primary") || whichSave.equalsIgnoreCase("both")) {
            byte st = context.getBehavior().getFeatureUsage().getPrimarySave().getSaveType();
            if (st == REF && null != feat_Evasion) {
                isEvasionApplied = true;
                isImprovedEvasionApplied = feat_Evasion.isImproved();
            }
        }
        // Picked before the secondary check because that check depends on it.
        String saveResult = selectSaveResult(impactData, context, currentEffectToHandle);
        if (whichSave.equalsIgnoreCase("secondary") || whichSave.equalsIgnoreCase("both")) {
            byte st = context.getBehavior().getFeatureUsage().getSecondarySave().getSaveType();
            if (st == REF && null != feat_Evasion && saveResult.equalsIgnoreCase("half")) {
                isEvasionApplied = true;
                isImprovedEvasionApplied = feat_Evasion.isImproved();
            }
        }
        int subDelta = 0;
        // For roll-each-time effects, the processed expression is evaluated only the first time
        // for this effect. After that an expression effect reuses the stored impact and a plain
        // one uses its calculated value. Otherwise a null calculated value or the "Inert" group
        // gives 0.
        if (currentEffectToHandle.isRollEachTime()) {
            if (currentEffectToHandle.getProcessedExpression() != null && !impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isExpressionCalculated()) {
                subDelta = FeatureScriptManager.getInstance().evalExpression(creatureInPlay.getTemplate(), currentEffectToHandle.getProcessedExpression(), currentEffectToHandle, context);
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setExpressionCalculated(true);
            } else if (currentEffectToHandle.getActionValue().isExpression()) {
                subDelta = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact();
            } else {
                subDelta = currentEffectToHandle.getCalculatedActionValue();
            }
        } else {
            if (currentEffectToHandle.getCalculatedActionValue() == null) {
                subDelta = 0;
            } else if (currentEffectToHandle.getModifyGroup().equals("Inert")) {
                subDelta = 0;
            } else {
                subDelta = currentEffectToHandle.getCalculatedActionValue();
            }
        }

        // Save handling runs once per effect: when the usage has a saving throw, or when an attack
        // has been rolled for this effect.
        if ((context.getBehavior().getFeatureUsage().hasSavingThrow() && !impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isSaveCalculationPerformed()) || (null != context.getBehavior().getFeatureUsage().getAttackDataHolder() && impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isAttackRoled() && !impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isSaveCalculationPerformed())) {
            //get save result
            if (impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isCurretRoundSaveResult()) {
                if (isEvasionApplied || isImprovedEvasionApplied) {
                    subDelta = 0;
                } else {
                    if (saveResult.equalsIgnoreCase("half")) {
                        subDelta = subDelta / 2;

                        subDelta = checkMinimalDamageForHalfSave(subDelta);
                    } else if (saveResult.equalsIgnoreCase("negates")) {
                        subDelta = 0;
                    }
                }
            } else {
                if (isImprovedEvasionApplied) {
                    subDelta = subDelta / 2;
                    subDelta = checkMinimalDamageForHalfSave(subDelta);
                }
            }
            impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setSaveCalculationPerformed(true);
            // A zero result marks the effect negated in its impact record.
            if (subDelta == 0) {
                impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setNegated(true);
            }
        } else {
            // After the save step has run, the stored impact replaces the fresh value, so a
            // reapply keeps the halved or negated amount.
            if (impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isSaveCalculationPerformed()) {
                subDelta = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).getCurrentEffectImpact(); //if effect has save it should be processed with attack or normal save to have calculated results
            }
        }

        // Resistance is applied at most once per effect, and never for the modify type "None".
        if (!currentEffectToHandle.getModifyType().equals("None") && !impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isERCalculationPerformed()) {
            subDelta = applyResistance(creatureInPlay, subDelta, currentEffectToHandle.getModifyType());
            impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setERCalculationPerformed(true);
        }

        // CommonTotalDamageHandler reads this value as the effect's current impact.
        impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurrentEffectImpact(subDelta);
    }

    /**
     * Only a zero result is replaced, by the rules minimum or by 1 when the lookup fails. Nonzero
     * values pass through unchanged.
     */
    private int checkMinimalDamageForHalfSave(int subDelta) {
        if (subDelta == 0) {
            try {
                subDelta = (Integer) Rules.getInstance().getFieldValue("Rules.Save.MINIMAL_DAMAGE_FOR_HALF_SAVE");
            } catch (Exception e) {
                subDelta = 1;
            }
        }
        return subDelta;
    }

    /**
     * Checks the primary save, then the secondary, then the attack's result type. An empty string
     * matches neither "half" nor "negates", so no save reduction applies.
     */
    private String selectSaveResult(CreaturesFeatureImpactData impactData, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle) {
        String saveResult = "";

        if (impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isSavedPrimary()) {
            saveResult = context.getBehavior().getFeatureUsage().getPrimarySave().getSaveResult();
        } else if (impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isSavedSecondary()) {
            saveResult = context.getBehavior().getFeatureUsage().getSecondarySave().getSaveResult();
        } else {//case if save was rolled by attack roll
            if (context.getBehavior().getFeatureUsage().getAttackDataHolder() != null) {
                saveResult = context.getBehavior().getFeatureUsage().getAttackDataHolder().getResultType();
            }
        }
        return saveResult;
    }

    /**
     * The resistance entry is looked up by the modify type string and applied to the delta by
     * CreatureElementalResistance.
     */
    private int applyResistance(AbstractCreatureInPlay creatureInPlay, int subDelta, String type) {
        CreatureElementalResistance ER = creatureInPlay.getTemplate().getER();
        subDelta = CreatureElementalResistance.applyResistance(subDelta, ER.accessResistance(type));
        return subDelta;
    }


}
