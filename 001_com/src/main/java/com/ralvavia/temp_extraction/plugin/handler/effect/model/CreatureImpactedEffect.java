package com.ralvavia.temp_extraction.plugin.handler.effect.model;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;

import java.io.Serializable;

/**
 * What one effect of a feature does to one creature this round, beginning with whether the creature saved against it.
 */
public class CreatureImpactedEffect implements Serializable {
	private static final long serialVersionUID = 1L;

	private final FeatureEffect _effect;
	private boolean _curretRoundSaveResult;

	public CreatureImpactedEffect(FeatureEffect effect) {
		_effect = effect;
	}

	public FeatureEffect getEffect() {
		return _effect;
	}

	public boolean isCurretRoundSaveResult() {
		return _curretRoundSaveResult;
	}

	public void setCurretRoundSaveResult(boolean curretRoundSaveResult) {
		_curretRoundSaveResult = curretRoundSaveResult;
	}
}
