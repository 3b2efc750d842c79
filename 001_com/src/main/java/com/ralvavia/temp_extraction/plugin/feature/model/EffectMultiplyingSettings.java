package com.ralvavia.temp_extraction.plugin.feature.model;

import java.io.Serializable;

/**
 * Marks an effect that is repeated or multiplied by the caster's level; its presence alone makes the effect multiple.
 */
public class EffectMultiplyingSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object o) {
		return o instanceof EffectMultiplyingSettings;
	}

	@Override
	public int hashCode() {
		return EffectMultiplyingSettings.class.hashCode();
	}
}
