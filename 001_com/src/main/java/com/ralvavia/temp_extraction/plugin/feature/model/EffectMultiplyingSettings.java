package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;

import java.io.Serializable;
import java.util.Objects;

/**
 * Makes an effect repeat or multiply by a multiplier worked out when the feature runs (from the
 * caster's class level); its presence alone makes the effect multiple.
 */
public class EffectMultiplyingSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private MultApplyType _multApplyType = MultApplyType.Repeat;
	private int _cloneId;
	private int _calculatedMultipler;
	private int _calculatedClassLevel;

	public MultApplyType getMultApplyType() {
		return _multApplyType;
	}

	/**
	 * 0 for the effect itself, above 0 for its repeats.
	 */
	public int getCloneId() {
		return _cloneId;
	}

	public int getCalculatedMultipler() {
		return _calculatedMultipler;
	}

	public int getCalculatedClassLevel() {
		return _calculatedClassLevel;
	}

	/**
	 * The settings only; the worked-out multiplier and level are left out.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof EffectMultiplyingSettings && _multApplyType == ((EffectMultiplyingSettings) o)._multApplyType && _cloneId == ((EffectMultiplyingSettings) o)._cloneId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_multApplyType, _cloneId);
	}
}
