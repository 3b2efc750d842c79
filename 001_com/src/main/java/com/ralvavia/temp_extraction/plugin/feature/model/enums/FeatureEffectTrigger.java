package com.ralvavia.temp_extraction.plugin.feature.model.enums;

/**
 * When an effect of an applied feature fires again: on cancel, or as a creature enters, leaves or stays in its area.
 */
public enum FeatureEffectTrigger {
	None, OnCancel, OnEnter, OnExit, OnStay;

	public String getName() {
		return name();
	}
}
