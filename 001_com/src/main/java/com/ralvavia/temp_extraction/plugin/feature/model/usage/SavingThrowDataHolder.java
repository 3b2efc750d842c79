package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;

import java.io.Serializable;

/**
 * One saving throw a feature allows: its DC, a negative DC meaning none.
 */
public class SavingThrowDataHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ValueOrExpression _saveDC = new ValueOrExpression(-1);

	public ValueOrExpression getSaveDC() {
		return _saveDC;
	}
}
