/*
 * While a feature paid from an on-equip pool is active, its attacks are added to the caster's
 * attack list, and cancel removes them again. afterFirstExecution tags each attack with the id of
 * the behavior in progress, adjusts it, resolves its scripted to-hit and damage into fixed values,
 * then appends it. cancel finds the attacks to remove by that same tag, which is the only link
 * between the two methods.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.List;

public class AddAttackOnEquipHandler extends BasicFeatureEffectHandler {


    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        // Registered as a USAGE handler under ATTACK_EQUIP, and compatible with everything through
        // "ALL".
        key = "ATTACK_EQUIP";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void afterFirstExecution(FeatureBehaviorInProgress inProgress) {


        AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());

        // The pool check does not depend on the attack, so either every attack is added or none
        // is. The behavior's own attack objects are changed and appended by reference.
        for (CreatureAttack attack : inProgress.getBehavior().getAttacks()) {
            if (inProgress.getSourcePool() != null && inProgress.getSourcePool().getUsageType().equals(PoolUsageTypes.ON_EQUIP)) {
                // Cascading is flipped rather than set, so it ends up opposite to how the behavior
                // defined it.
                attack.setAttackCascading(!attack.isAttackCascading());
                // The crit multiplier goes up by one; for example, 2 becomes 3.
                byte critMultiplier = attack.getCritMultiplier();
                critMultiplier++;
                attack.setCritMultiplier(critMultiplier);
                // This is the tag cancel matches on to find and remove the attack.
                attack.setParentFeatureId(inProgress.getId());
                resolveScripts(inProgress, attack);
                caster.getTemplate().getAttacks().add(attack);
            }
        }
    }

    private void resolveScripts(FeatureBehaviorInProgress inProgress, CreatureAttack attack) {
        // The to-hit expression is evaluated against the caster's template, and its result
        // replaces the expression.
        if (attack.getToHit().isExpression()) {
            AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());

            attack.getToHit().setValueOrExpression(app.accessScriptManager().evalExpression(
                    caster.getTemplate(),
                    attack.getToHit().getExpression(),
                    inProgress,
                    app.accessBinder_CreatureClass()
            ));
        }

        for (CreatureAttackDamage damage : attack.getDamages()) {
            // Damage expressions are converted to the older dice string format. If that string
            // cannot be parsed, the damage gets a default Dice instead of aborting the equip.
            if (damage.getEquation().isExpression()) {
                String dice = app.accessScriptManager().resolveToOldDiceFormat(damage.getEquation().getExpression(), inProgress);
                try {
                    damage.setDice(new Dice(dice));
                } catch (DiceFormatException e) {
                    damage.setDice(new Dice());
                }
            }
        }
    }

    @Override
    public void cancel(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
        // Uses the same on-equip condition as afterFirstExecution, so only attacks that method
        // could have added are searched for.
        if (inProgress.getSourcePool() != null && inProgress.getSourcePool().getUsageType().equals(PoolUsageTypes.ON_EQUIP)) {

            AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());

            List<CreatureAttack> toDelete = new ArrayList<>();
            List<CreatureAttack> attackIterator = target.getTemplate().getAttacks();
            // Matches are collected first and removed afterwards with removeAll, so the list is
            // not changed during the index loop. Attacks without a parent id are skipped.
            for (int i = 0; i < attackIterator.size(); i++) {
                if (attackIterator.get(i).getParentFeatureId() != null &&
                        attackIterator.get(i).getParentFeatureId().equals(inProgress.getId())) {
                    toDelete.add(attackIterator.get(i));
                }
            }
            attackIterator.removeAll(toDelete);
            caster.getTemplate().getAttacks();
        }
    }


}
