package com.ralvavia.temp_extraction.plugin.feature.model.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;

import java.io.Serializable;
import java.util.Objects;

/**
 * A feature behavior in effect in a game, held among the game's actives.
 */
public class AppliedFeatureBehavior implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _featureBehaviorId;

	public AppliedFeatureBehavior(String featureBehaviorId) {
		_featureBehaviorId = Objects.requireNonNull(featureBehaviorId);
	}

	public String getFeatureBehaviorId() {
		return _featureBehaviorId;
	}

	private FeatureBehaviorInProgress _inProgress;

	/**
	 * The use of the feature in effect, known by its id.
	 */
	public AppliedFeatureBehavior(FeatureBehaviorInProgress inProgress) {
		this(inProgress.getId());
		_inProgress = inProgress;
	}

	/**
	 * @return the use in effect, or null when only its id is known
	 */
	public FeatureBehaviorInProgress getFeatureBehaviorInProgress() {
		return _inProgress;
	}

	/** Rounds left; below 0 for a feature that lasts until cancelled. */
	private int _roundsRemaining;

	public int getRoundsRemaining() {
		return _roundsRemaining;
	}

	public void setRoundsRemaining(int roundsRemaining) {
		_roundsRemaining = roundsRemaining;
	}

	/**
	 * Whether it lasts until cancelled.
	 */
	public boolean isUnlimited() {
		return _roundsRemaining < 0;
	}

	public boolean isExpired() {
		return !isUnlimited() && _roundsRemaining <= 0;
	}
}
