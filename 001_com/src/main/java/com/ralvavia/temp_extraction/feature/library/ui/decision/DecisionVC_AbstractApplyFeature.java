package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.Dimension;
import java.util.List;

/**
 * A decision about applying a feature in progress, or one of its effects, to targets.
 */
public abstract class DecisionVC_AbstractApplyFeature extends DecisionVC {
	protected final AbstractApp app;
	protected final FeatureBehaviorInProgress inProgress;
	protected final FeatureEffectInProgress effectInProgress;
	/** Whether the targets are the feature's first ones, or those a trigger found. */
	protected boolean initialTargets = true;

	/**
	 * @param effectInProgress the effect decided on, or null for the whole feature
	 */
	protected DecisionVC_AbstractApplyFeature(String title, AbstractApp app, FeatureBehaviorInProgress inProgress, FeatureEffectInProgress effectInProgress) {
		super(title);
		this.app = app;
		this.inProgress = inProgress;
		this.effectInProgress = effectInProgress;
	}

	public static Dimension defineSize() {
		return new Dimension(300, 200);
	}

	public AbstractApp accessApp() {
		return app;
	}

	public FeatureBehaviorInProgress accessFeatureInProgress() {
		return inProgress;
	}

	public boolean isInitialTargets() {
		return initialTargets;
	}

	public abstract List<AbstractCreatureInPlay> accessTargets();

	public abstract void assignTargets(List<AbstractCreatureInPlay> targets);

	@Override
	public void cleanup() {
	}
}
