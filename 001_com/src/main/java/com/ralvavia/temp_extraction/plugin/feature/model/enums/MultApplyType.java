package com.ralvavia.temp_extraction.plugin.feature.model.enums;

/**
 * How a multiple effect grows with its multiplier: repeated as separate effects, or its amount multiplied.
 */
public enum MultApplyType {
	Repeat, Multiply
}
