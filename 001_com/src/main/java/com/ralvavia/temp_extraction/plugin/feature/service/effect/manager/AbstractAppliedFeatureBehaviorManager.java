/*
 * Base for the managers that handle feature behaviors applied to creatures in play, registered as
 * a game round listener. Subclasses supply cancellation, elapsing and on-equip decay. This class
 * gives the shared steps: matching applied behaviors by behavior id, undoing one on one or many
 * creatures, and counting down rounds until expiry forces a cancel. It also sorts effect triggers
 * into immediate and delayed ones. Undoing removes any map templates, runs OnCancel handling,
 * strips the matching entries and then calls runAfterCancel. The round hooks and runDelayed do
 * nothing here.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.effect.manager;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.GameRoundListener;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractAppliedFeatureBehaviorManager implements GameRoundListener {
    protected AbstractApp abstractApp;

    public AbstractAppliedFeatureBehaviorManager(AbstractApp app) {
        abstractApp = app;
    }

    /**
     * Leaves abstractApp null, and undoEffect, removeTemplateIfExist and
     * checkReapplyDecisionRequired all need it set before use.
     */
    protected AbstractAppliedFeatureBehaviorManager() {
    }

    public void runDelayed(TriggerDelayType triggerDelayType) {
    }

    public void collectAndRunOnRoundStart() {

    }

    /**
     * Matches by behavior id, not by identity, so any applied instance of the same behavior
     * counts; an empty list gives false.
     */
    protected boolean creatureContainsEffect(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay) {
        for (AppliedFeatureBehavior appliedFeatureBehavior : creatureInPlay.getAppliedFeatureBehaviorList()) {
            if (appliedFeatureBehavior.getFeatureBehaviorId().equals(effect.getFeatureBehaviorId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Templates are removed once for the whole group, and OnCancel runs once for all creatures
     * before any entry is removed. Each creature then loses its matching entries and gets its own
     * runAfterCancel call.
     */
    protected void undoEffect(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> creatures) {
        removeTemplateIfExist(effect);
        if (effect.getFeatureBehaviorInProgress().hasTrigger(FeatureEffectTrigger.OnCancel)) {
            processOnCancel(effect, creatures);
        }

        for (AbstractCreatureInPlay creatureInPlay : creatures) {
            removeEffectInstanceFromCreature(effect, creatureInPlay);
            abstractApp.accessFeatureBehaviorManager().runAfterCancel(creatureInPlay, effect);

        }
    }

    /**
     * Unlike the list overload, this removes the entries before OnCancel runs and does not remove
     * templates.
     */
    protected void undoEffect(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay) {
        removeEffectInstanceFromCreature(effect, creatureInPlay);
        if (effect.getFeatureBehaviorInProgress().hasTrigger(FeatureEffectTrigger.OnCancel)) {
            // Wraps the single creature in a list so the list form of processOnCancel can be
            // reused.
            processOnCancel(effect, new ArrayList<AbstractCreatureInPlay>(){{add(creatureInPlay);}});
        }

        abstractApp.accessFeatureBehaviorManager().runAfterCancel(creatureInPlay, effect);
    }

    /**
     * Removes every entry with the same behavior id, so duplicates all go; removing through the
     * iterator avoids a ConcurrentModificationException while walking the list.
     */
    private void removeEffectInstanceFromCreature(AppliedFeatureBehavior effect, AbstractCreatureInPlay creatureInPlay){
        Iterator<AppliedFeatureBehavior> iterator = creatureInPlay.getAppliedFeatureBehaviorList().iterator();

        while (iterator.hasNext()) {
            AppliedFeatureBehavior appliedFeatureBehavior = iterator.next();

            if (appliedFeatureBehavior.getFeatureBehaviorId().equals(effect.getFeatureBehaviorId())) {
                // Removes the passed effect itself from the equipped-effects stash, once for each
                // matching entry.
                creatureInPlay.getTemplate().getStashForEquippedEffects().remove(effect);

                iterator.remove();
            }
        }
    }

    abstract public void processOnCancel(AppliedFeatureBehavior effect, FeatureEffect et);

    protected abstract void processOnCancel(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> havingEffect);

    /**
     * Only behaviors whose usage is a template carry map templates; each one is deleted by id
     * through an instrument built for this app.
     */
    protected void removeTemplateIfExist(AppliedFeatureBehavior effect) {
        if (effect.getFeatureBehaviorInProgress().getBehavior().getFeatureUsage().isTemplate()) {
            final MapInstrument_Template mapInstrumentTemplate = new MapInstrument_Template(abstractApp, abstractApp.getTemplateCommands());

            for (MapTemplate template : effect.getFeatureBehaviorInProgress().getTemplates()) {
                mapInstrumentTemplate.accessCommands().deleteTemplate(template.getId(), true);
            }
        }
    }

    abstract public void elapseAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior);

    /**
     * Returns true only when this call cancelled the behavior, and unlimited behaviors never
     * decay. Example: 3 rounds remaining with quantity 2 stores 1. The cancel happens only if
     * isExpired reports true after the subtraction.
     */
    public boolean decayAppliedFeatureEffect(final AppliedFeatureBehavior appliedFeatureBehavior, int quantity) {
        if (!appliedFeatureBehavior.isUnlimited()) {
            appliedFeatureBehavior.setRoundsRemaining(appliedFeatureBehavior.getRoundsRemaining() - quantity);

            if (appliedFeatureBehavior.isExpired()) {
                cancelAppliedFeatureEffect(appliedFeatureBehavior);
                return true;
            }
        }
        return false;
    }

    public abstract void decayOnEquipAppliedFeatures(int quantity);

    abstract public void cancelAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior);

    @Override
    public void gameRoundAdvanced() {
    }

    /**
     * True if any effect has this trigger and no delay. The method below mirrors it with a delay,
     * so a matching effect counts for exactly one of the two.
     */
    protected boolean checkFeatureHasTrigger(FeatureBehaviorInProgress effectInProgress, FeatureEffectTrigger trigger) {
        for (FeatureEffectInProgress eip : effectInProgress.getEffectInProgresses()) {
            if (eip.getEffect().getTrigger().equals(trigger) && !eip.getEffect().hasDelay()) {
                return true;
            }
        }

        return false;
    }

    protected boolean checkFeatureHasDelayedTrigger(FeatureBehaviorInProgress effectInProgress, FeatureEffectTrigger trigger) {
        for (FeatureEffectInProgress eip : effectInProgress.getEffectInProgresses()) {
            if (eip.getEffect().getTrigger().equals(trigger) && eip.getEffect().hasDelay()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads a boolean preference keyed by the trigger's name.
     */
    protected boolean checkReapplyDecisionRequired(FeatureEffectTrigger trigger) {
        return abstractApp.accessPreferences().accessBoolean(trigger.getName());
    }

    /**
     * True for every trigger except OnEnter, OnExit and OnStay.
     */
    protected boolean checkEffectTemplateTriggered(FeatureEffect effect) {
        return !effect.getTrigger().equals(FeatureEffectTrigger.OnEnter)
                && !effect.getTrigger().equals(FeatureEffectTrigger.OnExit)
                && !effect.getTrigger().equals(FeatureEffectTrigger.OnStay);
    }

    abstract public void cancelAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior, AbstractCreatureInPlay skipCreatureFromCancel);

}
