/*
 * Decides whether a feature's attack roll beats the target's defense and records the outcome for
 * each effect. clearCalculations resets the attack data held on the feature usage, and
 * beforeFeatureCalculation then fixes one attack value per usage. calculate and calculateReapply
 * both run calculateSaveForEffect. That method compares the attack value with the target's AC,
 * Touch, Flat or custom defense and writes the result into the per-effect impact record, keyed by
 * the effect's processing id. The attack holder's roll-each-time flag is set and cleared inside
 * that single call, so it never carries over from one effect to the next.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.dm.game.CreatureInPlay;

public class AttackSaveHandler extends BasicFeatureEffectHandler{


    /**
     * The wildcard "ALL" entries make the handler compatible with every game system, feature type,
     * modify target and modify group. The key is the name the handler is registered under.
     */
    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");

        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");

        super.key = "ATTACK_BONUS_HANDLER";
        super.handlerType = FeatureEffectHandler.HandlerType.USAGE;

    }

    /**
     * Resets the rolled flag, the processed expression and the calculated attack so that the next
     * beforeFeatureCalculation starts from nothing. It does nothing when the usage has no attack
     * data.
     */
    @Override
    public void clearCalculations(FeatureBehaviorInProgress context){
        AttackDataHolder tempDataHolder = context.getBehavior().getFeatureUsage().getAttackDataHolder();
        if(tempDataHolder != null){
            tempDataHolder.setRolled(false);
            tempDataHolder.setProcessedExpression(null);
            tempDataHolder.setCalclulatedAttack(null);
        }
    }

    /**
     * For an expression, roll-once dice are processed first and the processed text is stored,
     * because calculateSaveForEffect re-evaluates that stored text for roll-each-time effects. The
     * evaluated number becomes the calculated attack. A plain bonus is copied as it is.
     */
    @Override
    public void beforeFeatureCalculation(FeatureBehaviorInProgress context){
        if(context.getBehavior().getFeatureUsage().getAttackDataHolder() != null){
            AttackDataHolder tempDataHolder = context.getBehavior().getFeatureUsage().getAttackDataHolder();
            Integer roll = 0;
            if(tempDataHolder.getAttackBonus().isExpression()){
                tempDataHolder.setProcessedExpression(FeatureScriptManager.getInstance().processRollOnceDiceExpressions(tempDataHolder.getAttackBonus().getExpression(), context));
                roll = FeatureScriptManager.getInstance().evalExpression(tempDataHolder.getProcessedExpression(), context);
                tempDataHolder.setCalclulatedAttack(roll);
            }else{
                tempDataHolder.setCalclulatedAttack(tempDataHolder.getAttackBonus().getValue());
            }
        }
    }

    @Override
    public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        calculateSaveForEffect(impactData, target, context, currentEffectToHandle);
    }

    @Override
    public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle, FeatureEffectTrigger effectTrigger) {
        calculateSaveForEffect(impactData, target, context, currentEffectToHandle);
    }

    private void calculateSaveForEffect(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress context, FeatureEffect currentEffectToHandle) {
        boolean result = false;
        AttackDataHolder tempDataHolder = context.getBehavior().getFeatureUsage().getAttackDataHolder();
        if(tempDataHolder != null){
                // Effects applied as repeats, or clones with an id above 1, set roll-each-time.
                // The attack is then evaluated again against this target instead of reusing the
                // value fixed per usage.
                if ((currentEffectToHandle.isMultipleEffect() && currentEffectToHandle.getEffectMultiplyingSettings().getMultApplyType().equals(MultApplyType.Repeat)) ||
                        (currentEffectToHandle.isMultipleEffect() && currentEffectToHandle.getEffectMultiplyingSettings().getCloneId() > 1)) {
                    tempDataHolder.setRollEachTime(true);
                }

            if(currentEffectToHandle.getUseSave().equals(FeatureEffectUseSave.Attack) && tempDataHolder != null){
                    // Once the attack has been rolled for this effect, the stored current-round
                    // result is reused, so a reapply does not roll again.
                    if(impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isAttackRoled()){
                        result = impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).isCurretRoundSaveResult();
                    }else{
                        int rollResult = 0;
                        // Re-evaluates the processed expression stored by beforeFeatureCalculation
                        // against the target's template. Otherwise the value calculated once per
                        // usage is used.
                        if (tempDataHolder.isRollEachTime() && tempDataHolder.getAttackBonus().isExpression()) {
                            rollResult = FeatureScriptManager.getInstance().evalExpression(target.getTemplate(), tempDataHolder.getProcessedExpression(), context, app.accessBinder_CreatureClass());
                        } else {
                            rollResult = tempDataHolder.getCalclulatedAttack();
                        }
                        String throwType = tempDataHolder.getThrowType();
                        ArmorClassModifiers ACMods = new ArmorClassModifiers(target.getTemplate(), EffectModifiers.getFinalACModifiers(target));
                        int mod = 0;
                        // The throw type chooses the defense: "AC" uses the normal modified AC,
                        // "Touch" the touch AC and "Flat" the flat AC. Any other name is a custom
                        // defense.
                        if (throwType.equals("AC")) {
                            mod = ACMods.resolveNormal_Modified();
                        } else if (throwType.equals("Touch")) {
                            mod = ACMods.resolveTouch_Modified();
                        } else if (throwType.equals("Flat")) {
                            mod = ACMods.resolveFlat_Modified();
                        } else {
                            // any other throw type is looked up among the custom defenses
                            int[] customs = resolveCustomDefenses((CreatureInPlay) target);
                            // Custom defense names and resolved values share the same index. An
                            // unmatched name leaves mod at 0.
                            String names[] = app.accessCustomDefense();
                            for (int i = 0; i < names.length; i++) {
                                if (throwType.equals(names[i])) {
                                    mod = customs[i];
                                    break;
                                }
                            }
                        }
                        // True means the defense is strictly above the attack, so the attack
                        // misses. A tie hits: with defense 15, an attack of 15 gives false and an
                        // attack of 14 gives true.
                        result = mod > rollResult;
                        impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setAttackRoled(true);
                    }
            }
            // The flag is cleared after every effect, so the next effect decides again whether it
            // needs a fresh roll.
            tempDataHolder.setRollEachTime(false);
            // For effects that apply when the save passes, the result is inverted before it is
            // stored.
            if(currentEffectToHandle.isApplyOnSavePassed()){
                result = !result;
            }

            impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setCurretRoundSaveResult(result);
            // The attack-passed flag is always stored as the opposite of the stored save result.
            impactData.getEffectsImpacted().get(currentEffectToHandle.getProcessingId()).setAttackPassed(!result);
        }
    }

    /**
     * Builds three custom defense values: modifiers from the creature's active effects (0 when it
     * has none) plus the template's base scores. For example, a base of 12 with a +2 effect
     * modifier gives 14. The template array needs at least three entries.
     */
    private int[] resolveCustomDefenses(CreatureInPlay creature)
    {
        short [] scores  = creature.getTemplate().getCustomDefense();
        int[] modifiers = new int[3];
        if (creature.hasEffects())
        {
            EffectScoreModifier[] ACMods = EffectModifiers.getFinalACModifiers(creature).getCustomModifier();
            for (int i = 0 ; i<ACMods.length; i++){
                modifiers[i] = ACMods[i].getModifier();
            }
        }
        for(int i=0; i < modifiers.length; i++){
            modifiers[i] += scores[i];
        }
        return modifiers;
    }

}
