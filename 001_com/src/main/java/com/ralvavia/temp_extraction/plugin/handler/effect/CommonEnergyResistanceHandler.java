/*
 * Works out how much an effect changes a target's hit points and stores it as the current effect
 * impact on the effect's entry in CreaturesFeatureImpactData. It picks a base value, scales it by
 * the save or attack outcome (including evasion from the target's feat), then applies the target's
 * energy resistance for the effect's modify type. The expressionCalculated,
 * saveCalculationPerformed and ERCalculationPerformed flags on the entry make a later pass reuse
 * the stored impact instead of halving or reducing it twice. calculate and calculateReapply run
 * the same steps.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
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
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger trigger) {
        calculateTotalDelta(impactData, creatureInPlay, inProgress, currentEffectToHandle);
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect effect, FeatureEffectTrigger currentTrigger) {
        calculateTotalDelta(impactData, target, inProgress, effect);
    }

    private void calculateTotalDelta(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect effect) {
        // Null when the creature lacks the feat, which leaves evasion off.
        Feat_Evasion evasion = creatureInPlay.getTemplate().getFeats().accessFeat_Evasion();
        byte REF = 1;
        // The reflex save id comes from the rules; 1 is kept when the field cannot be read.
        try {
            REF = (byte) Rules.getInstance().getFieldValue("Rules.Save.EVASION_SAVE");
        } catch (Exception e) {
            //nothing to do
        }
        boolean isEvasion = false;
        boolean isImproved = false;
        boolean isOverrideMinimumDamage = inProgress.isOverrideMinimumDamage();

        String saveType = impactData.getEffectsImpacted().get(effect.getProcessingId()).getEffect().getUseSave().getName();
        if (saveType.equalsIgnoreCase("primary") || saveType.equalsIgnoreCase("both")) {
            byte st = inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveType();
            // On the primary save, evasion applies for a reflex save whatever the save result; on
            // the secondary save, only when that save result is "half".
            if (st == REF) {
                if (null != evasion) {
                    isEvasion = true;
                    isImproved = evasion.isImproved();
                }
            }
        }

        // Worked out before the secondary check below, which needs it.
        String saveResult = selectSaveResult(impactData, inProgress, effect);

        if (saveType.equalsIgnoreCase("secondary") || saveType.equalsIgnoreCase("both")) {
            byte st = inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveType();
            if (st == REF) {
                if (null != evasion && saveResult.equalsIgnoreCase("half")) {
                    isEvasion = true;
                    isImproved = evasion.isImproved();
                }
            }
        }

        int subDelta = 0;
        // Whether subDelta is the stored impact, which has had resistance already.
        boolean stored = false;
        if (effect.isRollEachTime()) {
            // The expression is evaluated against the target only once per entry; later passes for
            // an expression effect take the stored impact instead.
            if (effect.getProcessedExpression() != null && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isExpressionCalculated()) {
                subDelta = app.accessScriptManager().evalExpression(creatureInPlay.getTemplate(), effect.getProcessedExpression(), effect, inProgress);
                impactData.getEffectsImpacted().get(effect.getProcessingId()).setExpressionCalculated(true);

            } else if (effect.getActionValue().isExpression()) {
                subDelta = impactData.getEffectsImpacted().get(effect.getProcessingId()).getCurrentEffectImpact();
                stored = true;
            } else
                subDelta = (effect != null) ? (effect.getCalculatedActionValue() != null) ? effect.getCalculatedActionValue() : 0 : 0;

        } else {
            if (effect.getCalculatedActionValue() == null) subDelta = 0;
            else if (effect.getModifyGroup().equals("Inert")) subDelta = 0;
            else subDelta = effect.getCalculatedActionValue();
        }

        // Saves are applied only once per entry, an attack's outcome again on each value worked out
        // afresh. A stored impact is kept as it is so a reapply does not halve twice.
        if ((inProgress.getBehavior().getFeatureUsage().hasSavingThrow() && !impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) ||
                (inProgress.getBehavior().getFeatureUsage().getAttackDataHolder() != null && impactData.getEffectsImpacted().get(effect.getProcessingId()).isAttackRoled() && !stored)) {
            // A true save result means the target saved or the attack missed, as AttackSaveHandler
            // records it.
            if (saveResult != null && impactData.getEffectsImpacted().get(effect.getProcessingId()).isCurretRoundSaveResult()) {
                //this effect applies to primary save or attack, and creature was saved or succeeded attack
                if (isEvasion == false && isImproved == false && isOverrideMinimumDamage == false) {
                    if (saveResult.equalsIgnoreCase("half")) {
                        subDelta = subDelta / 2;
                        subDelta = checkMinimalDamageForHalfSave(subDelta);
                    } else if (saveResult.equalsIgnoreCase("negates")) {
                        subDelta = 0;//they saved against the effect, so delta 0
                    }
                } else {
                    subDelta = 0;//so they saved against the effect, so delta 0
                }
            } else if (isImproved) {
                subDelta = subDelta / 2;
                subDelta = checkMinimalDamageForHalfSave(subDelta);
            }
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setSaveCalculationPerformed(true);
            // A zero outcome marks the entry negated.
            if (subDelta == 0) {
                impactData.getEffectsImpacted().get(effect.getProcessingId()).setNegated(true);
            }
        } else if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSaveCalculationPerformed()) {
            // The save was handled in an earlier pass, so the stored impact is reused.
            subDelta = impactData.getEffectsImpacted().get(effect.getProcessingId()).getCurrentEffectImpact();
            stored = true;
        }

        // Resistance is skipped for modify type "None" and on a stored impact it was applied to;
        // a value worked out again from the effect takes it on each pass.
        if (!effect.getModifyType().equals("None") && !(stored && impactData.getEffectsImpacted().get(effect.getProcessingId()).isERCalculationPerformed())) {
            subDelta = applyResistance(creatureInPlay, subDelta, effect.getModifyType());
            impactData.getEffectsImpacted().get(effect.getProcessingId()).setERCalculationPerformed(true);
        }

        impactData.getEffectsImpacted().get(effect.getProcessingId()).setCurrentEffectImpact(subDelta);
    }

    /**
     * Only a halved result of exactly 0 is replaced. The rules field supplies the minimum, and 1
     * is used when it cannot be read.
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

    private String selectSaveResult(CreaturesFeatureImpactData impactData, FeatureBehaviorInProgress inProgress, FeatureEffect effect) {
        // Precedence is the primary save's result if the primary was saved, then the secondary's,
        // then the attack's result type; the empty string remains when none applies.
        String saveResult = "";
        if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedPrimary())
            saveResult = inProgress.getBehavior().getFeatureUsage().getPrimarySave().getSaveResult();
        else if (impactData.getEffectsImpacted().get(effect.getProcessingId()).isSavedSecondary())
            saveResult = inProgress.getBehavior().getFeatureUsage().getSecondarySave().getSaveResult();
        else if (inProgress.getBehavior().getFeatureUsage().getAttackDataHolder() != null)
            saveResult = inProgress.getBehavior().getFeatureUsage().getAttackDataHolder().getResultType();
        return saveResult;

    }

    private int applyResistance(AbstractCreatureInPlay creatureInPlay, int subDelta, String type) {
        CreatureElementalResistance ER = creatureInPlay.getTemplate().getER();
        // The creature's resistance for this modify type is looked up and applied by
        // CreatureElementalResistance.applyResistance.
        subDelta = CreatureElementalResistance.applyResistance(subDelta, ER.accessResistance(type));
        return subDelta;
    }
}
