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

	/** The index of the save in the rules' save names, such as 1 for "Ref". */
	private byte _saveType;
	private String _saveResult = "half";

	/**
	 * A DC of -1 means none.
	 */
	public boolean hasSavingThrow() {
		return _saveDC.isExpression() || -1 != _saveDC.getValue();
	}

	public byte getSaveType() {
		return _saveType;
	}

	public void setSaveType(byte saveType) {
		_saveType = saveType;
	}

	/**
	 * @return "half" or "negates"
	 */
	public String getSaveResult() {
		return _saveResult;
	}

	public void setSaveResult(String saveResult) {
		_saveResult = saveResult;
	}
}
