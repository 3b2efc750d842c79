package com.ralvavia.temp_extraction.plugin.feature.model.enums;

/**
 * What ends a triggered effect early.
 */
public enum TriggerCancelCondition {
	None
}
