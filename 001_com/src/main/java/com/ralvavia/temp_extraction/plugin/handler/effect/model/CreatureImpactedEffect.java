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

	private boolean _forcedSaveOrFail, _saveCalculationPerformed, _ERCalculationPerformed, _negated;
	private boolean _attackRoled, _attackPassed, _expressionCalculated, _savedPrimary, _savedSecondary;
	/** The effect's amount on this creature after saves and resistance, before its sign. */
	private int _currentEffectImpact;
	/** The signed amount the effect added to the creature's deltas. */
	private int _currentEffectDelta;

	/**
	 * The judge set the outcome: the save or attack is not rolled and its result is copied to every effect.
	 */
	public boolean isForcedSaveOrFail() {
		return _forcedSaveOrFail;
	}

	public void setForcedSaveOrFail(boolean forcedSaveOrFail) {
		_forcedSaveOrFail = forcedSaveOrFail;
	}

	public boolean isSaveCalculationPerformed() {
		return _saveCalculationPerformed;
	}

	public void setSaveCalculationPerformed(boolean saveCalculationPerformed) {
		_saveCalculationPerformed = saveCalculationPerformed;
	}

	public boolean isERCalculationPerformed() {
		return _ERCalculationPerformed;
	}

	public void setERCalculationPerformed(boolean ERCalculationPerformed) {
		_ERCalculationPerformed = ERCalculationPerformed;
	}

	public boolean isNegated() {
		return _negated;
	}

	public void setNegated(boolean negated) {
		_negated = negated;
	}

	public boolean isAttackRoled() {
		return _attackRoled;
	}

	public void setAttackRoled(boolean attackRoled) {
		_attackRoled = attackRoled;
	}

	public boolean isAttackPassed() {
		return _attackPassed;
	}

	public void setAttackPassed(boolean attackPassed) {
		_attackPassed = attackPassed;
	}

	public boolean isExpressionCalculated() {
		return _expressionCalculated;
	}

	public void setExpressionCalculated(boolean expressionCalculated) {
		_expressionCalculated = expressionCalculated;
	}

	public boolean isSavedPrimary() {
		return _savedPrimary;
	}

	public void setSavedPrimary(boolean savedPrimary) {
		_savedPrimary = savedPrimary;
	}

	public boolean isSavedSecondary() {
		return _savedSecondary;
	}

	public void setSavedSecondary(boolean savedSecondary) {
		_savedSecondary = savedSecondary;
	}

	public int getCurrentEffectImpact() {
		return _currentEffectImpact;
	}

	public void setCurrentEffectImpact(int currentEffectImpact) {
		_currentEffectImpact = currentEffectImpact;
	}

	public int getCurrentEffectDelta() {
		return _currentEffectDelta;
	}

	public void setCurrentEffectDelta(int currentEffectDelta) {
		_currentEffectDelta = currentEffectDelta;
	}
}
