package com.ralvavia.temp_extraction.plugin.handler;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplateModifiers;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureConstants;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.handler.effect.AttackSaveHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.CommonEnergyResistanceHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.CommonTotalDamageHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.HpBonusHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.ModifierHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.RunFeatureHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.SavingThrowHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.ScriptHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler.HandlerType;
import com.ralvavia.temp_extraction.plugin.handler.usage.AddAttackOnEquipHandler;
import com.ralvavia.temp_extraction.plugin.handler.usage.PoolHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs a feature through its handlers, in order: saves and attack, then resistance, then damage and
 * the other effects, then the usage's pools and attacks. A handler takes part when the game system
 * and the feature's type are among its own; an EFFECT handler also only for the effects it is
 * compatible with. The judge's and the player's feature managers call it.
 */
public class EffectHandlerLauncher {
	private static final Logger lg = Logger.getLogger(EffectHandlerLauncher.class);

	private final AbstractApp _app;
	private final List<BasicFeatureEffectHandler> _handlers = new ArrayList<>();

	public EffectHandlerLauncher(AbstractApp app) {
		_app = app;
		BasicFeatureEffectHandler[] inOrder = { new SavingThrowHandler(), new AttackSaveHandler(), new CommonEnergyResistanceHandler(), new CommonTotalDamageHandler(),
				new HpBonusHandler(), new ModifierHandler(), new RunFeatureHandler(), new ScriptHandler(), new AddAttackOnEquipHandler(), new PoolHandler() };
		for (BasicFeatureEffectHandler handler : inOrder) {
			handler.init(app);
			_handlers.add(handler);
		}
	}

	/**
	 * @return the handlers of the type, or of either type for null, that work on the feature, in order
	 */
	public List<BasicFeatureEffectHandler> accessHandlers(HandlerType type, FeatureBehaviorInProgress inProgress) {
		List<BasicFeatureEffectHandler> found = new ArrayList<>();
		for (BasicFeatureEffectHandler handler : _handlers)
			if ((null == type || type == handler.getHandlerType()) && handler.isCompatibleWithFeature(inProgress))
				found.add(handler);
		return found;
	}

	private boolean takesEffect(BasicFeatureEffectHandler handler, FeatureEffectInProgress effect) {
		return HandlerType.USAGE == handler.getHandlerType() || handler.isEffectsCompatibleWithHandler(effect.getEffect());
	}

	/**
	 * The first calculation of a feature about to be applied: earlier rolls and results are dropped,
	 * then saves, attack and dice are rolled and each target's impact is worked out.
	 */
	public void calculate(FeatureBehaviorInProgress inProgress) {
		inProgress.getImpactDataMap().clear();
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			effect.getEffect().clearCalculations();
			effect.getEffect().setResolved(false);
		}
		for (BasicFeatureEffectHandler handler : accessHandlers(null, inProgress))
			handler.clearCalculations(inProgress);
		recalculate(inProgress);
	}

	/**
	 * Works the impact out again after the judge changed targets or values: targets already rolled for
	 * keep their rolls, new ones are rolled.
	 */
	public void recalculate(FeatureBehaviorInProgress inProgress) {
		inProgress.setTrigger(FeatureEffectTrigger.None);
		calculatePass(inProgress, FeatureEffectTrigger.None, true, false);
	}

	/**
	 * Works out the impact of the effects of one trigger, on the feature's initial targets or on the
	 * targets the trigger caught.
	 */
	public void recalculateTrigger(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initialTargets) {
		inProgress.setTrigger(trigger);
		calculatePass(inProgress, trigger, initialTargets, true);
	}

	private void calculatePass(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initialTargets, boolean reapply) {
		// The saves are rolled for the targets of both kinds, so each has its impact.
		for (AbstractCreatureInPlay target : accessTargets(inProgress, !initialTargets))
			accessImpact(inProgress, target);
		for (AbstractCreatureInPlay target : accessTargets(inProgress, initialTargets))
			accessImpact(inProgress, target).clearRoundDeltas();
		for (BasicFeatureEffectHandler handler : accessHandlers(null, inProgress))
			handler.beforeFeatureCalculation(inProgress);
		List<BasicFeatureEffectHandler> handlers = accessHandlers(null, inProgress);
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			inProgress.setEffectInProgress(effect.getEffect());
			for (BasicFeatureEffectHandler handler : handlers)
				handler.beforeEffectCalculation(effect);
		}
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			inProgress.setEffectInProgress(effect.getEffect());
			for (AbstractCreatureInPlay target : effect.accessTargets(initialTargets, _app))
				for (BasicFeatureEffectHandler handler : handlers)
					if (takesEffect(handler, effect)) {
						if (reapply)
							handler.calculateReapply(accessImpact(inProgress, target), target, inProgress, effect.getEffect(), trigger);
						else
							handler.calculate(accessImpact(inProgress, target), target, inProgress, effect.getEffect(), trigger);
					}
		}
		inProgress.setEffectInProgress(null);
	}

	/**
	 * Applies a calculated feature to its targets; the first execution also charges the pool, adds
	 * the attacks and, unless the feature is instant, puts it in effect on the targets for its
	 * duration, rebuilding their modifiers, and on the map when it has templates. Only the judge
	 * executes features.
	 */
	public void execute(FeatureBehaviorInProgress inProgress, boolean firstExecution) {
		applyPass(inProgress, FeatureEffectTrigger.None, true);
		if (!firstExecution)
			return;
		for (BasicFeatureEffectHandler handler : accessHandlers(null, inProgress))
			handler.afterFirstExecution(inProgress);
		if (!inProgress.getBehavior().getFeatureUsage().isInstant()) {
			FeatureUsage usage = inProgress.getBehavior().getFeatureUsage();
			int rounds = inProgress.getCalculatedDuration();
			AppliedFeatureBehavior applied = new AppliedFeatureBehavior(inProgress);
			applied.setRoundsRemaining(0 != rounds ? rounds : FeatureUsage.accessDurationInRounds(usage.getDuration().getValue(), usage.getDurationMode()));
			List<AbstractCreatureInPlay> having = accessTargets(inProgress, true);
			// What a creature equips is in effect on it, whether or not its effects target it.
			if (inProgress.isEquipped() && having.stream().noneMatch(c -> c.getUIN() == inProgress.getCasterUIN()))
				having.add(_app.accessCreature(inProgress.getCasterUIN()));
			for (AbstractCreatureInPlay target : having) {
				target.getAppliedFeatureBehaviorList().add(applied);
				if (inProgress.isEquipped())
					target.getTemplate().getStashForEquippedEffects().add(applied);
				rebuildModifiers(target);
			}
			// One with templates stays in effect on the map, among the game's actives, target or none.
			if (usage.isTemplate())
				((DM) _app).accessGameNative().getActives().add(applied);
		}
	}

	/**
	 * Applies the calculated effects of one trigger.
	 */
	public void applyTrigger(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initialTargets) {
		inProgress.setTrigger(trigger);
		applyPass(inProgress, trigger, initialTargets);
	}

	private void applyPass(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initialTargets) {
		List<BasicFeatureEffectHandler> handlers = accessHandlers(null, inProgress);
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses())
			effect.setExecutedOnThisRound(false);
		for (AbstractCreatureInPlay target : accessTargets(inProgress, initialTargets)) {
			CreaturesFeatureImpactData impact = accessImpact(inProgress, target);
			for (BasicFeatureEffectHandler handler : handlers)
				handler.apply(impact, target, inProgress);
			for (BasicFeatureEffectHandler handler : handlers)
				handler.afterApplyTarget(inProgress, target, impact);
		}
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			inProgress.setEffectInProgress(effect.getEffect());
			effect.setExecutedOnThisRound(effect.getEffect().getTrigger().equals(trigger) && !effect.accessTargets(initialTargets, _app).isEmpty());
			for (BasicFeatureEffectHandler handler : handlers)
				if (takesEffect(handler, effect))
					handler.afterApplyEffect(effect);
		}
		inProgress.setEffectInProgress(null);
		for (BasicFeatureEffectHandler handler : handlers)
			handler.afterApplyFeature(inProgress);
	}

	/**
	 * Undoes on the creature what an applied feature keeps on it while it lasts, such as temporary hit
	 * points, fast healing, attacks and the statuses of its effects, and runs its OnCancel scripts.
	 */
	public void runCancel(AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress) {
		CreaturesFeatureImpactData impact = accessImpact(inProgress, creatureInPlay);
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses())
			effect.getEffect().getStatuses().forEach(creatureInPlay.getTemplate().getModifiers()::removeStatus);
		for (BasicFeatureEffectHandler handler : accessHandlers(HandlerType.USAGE, inProgress))
			handler.cancel(impact, creatureInPlay, inProgress, null, FeatureEffectTrigger.OnCancel);
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses())
			for (BasicFeatureEffectHandler handler : accessHandlers(HandlerType.EFFECT, inProgress))
				if (takesEffect(handler, effect))
					handler.cancel(impact, creatureInPlay, inProgress, effect.getEffect(), FeatureEffectTrigger.OnCancel);
	}

	/**
	 * After a cancel the creature's copies are rebound to the app and its modifiers rebuilt and, on
	 * the judge's side, the game is sent to the players unless the caller sends it itself.
	 *
	 * @param sentByCaller whether the caller sends the game afterwards
	 */
	public void recalculateAfterCancel(AbstractCreatureInPlay creatureInPlay, boolean sentByCaller) {
		creatureInPlay.getTemplate().restoreTransientReferences(_app);
		rebuildModifiers(creatureInPlay);
		if (!sentByCaller && _app instanceof DM)
			((DM) _app).broadcastGame();
		lg.debug("Recalculated " + creatureInPlay.getName() + " after a cancel");
	}

	/**
	 * The creature's modifiers are the sums of the deltas, other than HP, that the features in effect
	 * on it recorded for it, and its statuses those set by hand plus those of their effects on it.
	 */
	private void rebuildModifiers(AbstractCreatureInPlay creature) {
		CreatureTemplateModifiers mods = creature.getTemplate().getModifiers();
		mods.clearKeepStatus();
		for (AppliedFeatureBehavior applied : creature.getAppliedFeatureBehaviorList()) {
			CreaturesFeatureImpactData impact = applied.getFeatureBehaviorInProgress().getImpactDataMap().get(creature.getUIN());
			if (null != impact)
				impact.getEffectsDeltaFromFeature().forEach((group, targets) -> targets.forEach((target, types) -> types.forEach((type, delta) -> {
					if (!HpBonusHandler.GROUP_HP.equals(group))
						mods.getEffectsImpactedDeltaPerRound().computeIfAbsent(group, g -> new HashMap<>()).computeIfAbsent(target, t -> new HashMap<>()).merge(type, delta, Integer::sum);
				})));
			for (FeatureEffectInProgress effect : applied.getFeatureBehaviorInProgress().getEffectInProgresses())
				if (FeatureEffectTrigger.None.equals(effect.getEffect().getTrigger()) && effect.containsTarget(creature))
					effect.getEffect().getStatuses().stream().filter(s -> !FeatureConstants.EFFECT_NONE.equals(s)).forEach(mods::addStatus);
		}
	}

	private List<AbstractCreatureInPlay> accessTargets(FeatureBehaviorInProgress inProgress, boolean initialTargets) {
		return _app.accessCreatures(initialTargets ? inProgress.accessTargetsUINS() : inProgress.accessTriggeredTargetsUINS());
	}

	private CreaturesFeatureImpactData accessImpact(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay target) {
		return inProgress.getImpactDataMap().computeIfAbsent(target.getUIN(), uin -> {
			CreaturesFeatureImpactData impact = new CreaturesFeatureImpactData(inProgress);
			impact.setUIN(uin);
			return impact;
		});
	}
}
