package com.ralvavia.temp_extraction.plugin.feature.service.manager;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;

/**
 * The judge's feature manager: applies features to the creatures in play, then sends the game to
 * the players.
 */
public class FeatureBehaviorManager_DM extends AbstractFeatureBehaviorManager {
	private final DM _dm;

	public FeatureBehaviorManager_DM(DM dm) {
		super(dm);
		_dm = dm;
	}

	@Override
	public void calculate(FeatureBehaviorInProgress inProgress) {
		handlerLauncher.calculate(inProgress);
	}

	@Override
	public void recalculate(FeatureBehaviorInProgress inProgress) {
		handlerLauncher.recalculate(inProgress);
	}

	/**
	 * The impact is worked out for all targets alike, the creature in control included.
	 */
	@Override
	public void recalculate(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay controlledByCreature) {
		handlerLauncher.recalculate(inProgress);
	}

	@Override
	public void executeFeature(FeatureBehaviorInProgress inProgress) {
		handlerLauncher.execute(inProgress, true);
		_dm.broadcastGame();
		_dm.accessMapView().repaint();
	}

	/**
	 * Calculates and applies the feature with no decision, as equipping does.
	 */
	@Override
	public void silentApplyFeature(FeatureBehaviorInProgress inProgress) {
		calculate(inProgress);
		executeFeature(inProgress);
	}

	@Override
	public void executeTriggeredFeature(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initialTargets, TriggerDelayType delayType) {
		handlerLauncher.applyTrigger(inProgress, trigger, initialTargets);
		_dm.broadcastGame();
		_dm.accessMapView().repaint();
	}

	@Override
	public void forceCreatureRecalculation(AbstractCreatureInPlay creatureInPlay) {
		handlerLauncher.recalculateAfterCancel(creatureInPlay, false);
	}
}
