package com.ralvavia.temp_extraction.plugin.feature.model.enums;

/**
 * Which save or attack roll an effect depends on.
 */
public enum FeatureEffectUseSave {
	None, Primary, Secondary, Attack, Both;

	public String getName() {
		return name();
	}
}
