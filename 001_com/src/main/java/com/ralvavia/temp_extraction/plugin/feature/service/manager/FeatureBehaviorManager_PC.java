package com.ralvavia.temp_extraction.plugin.feature.service.manager;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.pc.PC;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;

import org.apache.log4j.Logger;

/**
 * The player's feature manager: works out a feature's impact for the player's decision, and has
 * the judge review and apply what the player commits.
 */
public class FeatureBehaviorManager_PC extends AbstractFeatureBehaviorManager {
	private static final Logger lg = Logger.getLogger(FeatureBehaviorManager_PC.class);

	private final PC _pc;

	public FeatureBehaviorManager_PC(PC pc) {
		super(pc);
		_pc = pc;
	}

	@Override
	public void calculate(FeatureBehaviorInProgress inProgress) {
		handlerLauncher.calculate(inProgress);
	}

	@Override
	public void recalculate(FeatureBehaviorInProgress inProgress) {
		handlerLauncher.recalculate(inProgress);
	}

	@Override
	public void recalculate(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay controlledByCreature) {
		handlerLauncher.recalculate(inProgress);
	}

	/**
	 * Sends the feature to the judge, who reviews and applies it.
	 */
	@Override
	public void executeFeature(FeatureBehaviorInProgress inProgress) {
		try {
			_pc.accessStub().featureRequested(inProgress);
		} catch (Exception e) {
			lg.warn("Failed to send the feature " + inProgress.getName(), e);
			D20LF.Dlg.showError(_pc.accessFrame(), "The judge did not get the feature.", e);
		}
	}

	@Override
	public void silentApplyFeature(FeatureBehaviorInProgress inProgress) {
		calculate(inProgress);
		executeFeature(inProgress);
	}

	/**
	 * The judge reviews the triggered effects as a feature.
	 */
	@Override
	public void executeTriggeredFeature(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean initialTargets, TriggerDelayType delayType) {
		executeFeature(inProgress);
	}

	@Override
	public void forceCreatureRecalculation(AbstractCreatureInPlay creatureInPlay) {
		handlerLauncher.recalculateAfterCancel(creatureInPlay, false);
	}
}
