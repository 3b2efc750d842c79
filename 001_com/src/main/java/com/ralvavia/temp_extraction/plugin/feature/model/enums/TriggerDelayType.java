package com.ralvavia.temp_extraction.plugin.feature.model.enums;

/**
 * How long a triggered effect waits before it runs.
 */
public enum TriggerDelayType {
	NONE;

	public String getName() {
		return name();
	}
}
