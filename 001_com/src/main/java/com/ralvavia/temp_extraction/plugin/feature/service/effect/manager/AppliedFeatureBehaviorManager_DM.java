package com.ralvavia.temp_extraction.plugin.feature.service.effect.manager;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The judge's upkeep of the features in effect on the creatures: each new round takes one round off
 * them, and those run out are cancelled, then the game is sent to the players.
 */
public class AppliedFeatureBehaviorManager_DM extends AbstractAppliedFeatureBehaviorManager {
	private final DM _dm;

	public AppliedFeatureBehaviorManager_DM(DM dm) {
		super(dm);
		_dm = dm;
	}

	/**
	 * Each feature in effect once, however many creatures it is on.
	 */
	private Collection<AppliedFeatureBehavior> accessApplied() {
		Map<String, AppliedFeatureBehavior> applied = new LinkedHashMap<>();
		for (AbstractCreatureInPlay creature : _dm.accessGameNative().getAllCreatures())
			for (AppliedFeatureBehavior behavior : creature.getAppliedFeatureBehaviorList())
				applied.putIfAbsent(behavior.getFeatureBehaviorId(), behavior);
		return applied.values();
	}

	private List<AbstractCreatureInPlay> accessHaving(AppliedFeatureBehavior applied, AbstractCreatureInPlay skip) {
		List<AbstractCreatureInPlay> having = new ArrayList<>();
		for (AbstractCreatureInPlay creature : _dm.accessGameNative().getAllCreatures())
			if (creature != skip && creatureContainsEffect(applied, creature))
				having.add(creature);
		return having;
	}

	@Override
	public void gameRoundAdvanced() {
		boolean cancelled = false;
		for (AppliedFeatureBehavior applied : accessApplied())
			cancelled |= decayAppliedFeatureEffect(applied, 1);
		if (!cancelled)
			_dm.broadcastGame();
	}

	@Override
	public void processOnCancel(AppliedFeatureBehavior effect, FeatureEffect et) {
		if (FeatureEffectTrigger.OnCancel.equals(et.getTrigger()))
			processOnCancel(effect, accessHaving(effect, null));
	}

	/**
	 * The OnCancel effects hit the feature's targets, after a decision if the judge's preference for
	 * that trigger asks for one.
	 */
	@Override
	protected void processOnCancel(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> havingEffect) {
		if (checkReapplyDecisionRequired(FeatureEffectTrigger.OnCancel)) {
			_dm.accessFeatureBehaviorManager().demandTriggeredDecision(effect, FeatureEffectTrigger.OnCancel, true);
			return;
		}
		FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
		_dm.accessFeatureBehaviorManager().recalculateTriggeredEffects(inProgress, FeatureEffectTrigger.OnCancel, true, TriggerDelayType.NONE);
		_dm.accessFeatureBehaviorManager().executeTriggeredFeature(inProgress, FeatureEffectTrigger.OnCancel, true, TriggerDelayType.NONE);
	}

	@Override
	public void elapseAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior) {
		cancelAppliedFeatureEffect(appliedFeatureBehavior);
	}

	@Override
	public void decayOnEquipAppliedFeatures(int quantity) {
		for (AppliedFeatureBehavior applied : accessApplied())
			if (applied.getFeatureBehaviorInProgress().isEquipped())
				decayAppliedFeatureEffect(applied, quantity);
	}

	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior) {
		cancelAppliedFeatureEffect(appliedFeatureBehavior, null);
	}

	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior, AbstractCreatureInPlay skipCreatureFromCancel) {
		undoEffect(appliedFeatureBehavior, accessHaving(appliedFeatureBehavior, skipCreatureFromCancel));
		_dm.broadcastGame();
	}
}
