package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;

/**
 * How a feature is used: its usage type, its duration and the saves it allows.
 */
public class FeatureUsage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _type;
	private String _durationMode;
	private String _actionWord;
	private final SavingThrowDataHolder _primarySave = new SavingThrowDataHolder();
	private final SavingThrowDataHolder _secondarySave = new SavingThrowDataHolder();
	private MapTemplateDataHolder _templateDataHolder;

	/**
	 * @param type one of the usage names the judge shares, such as "Per Day"
	 */
	public void setType(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * @param durationMode the unit of the duration, such as "instant" or "infinite"
	 */
	public void setDurationMode(String durationMode) {
		_durationMode = durationMode;
	}

	public String getDurationMode() {
		return _durationMode;
	}

	/**
	 * @param actionWord the verb of the log line, such as "casts"
	 */
	public void setActionWord(String actionWord) {
		_actionWord = actionWord;
	}

	public SavingThrowDataHolder getPrimarySave() {
		return _primarySave;
	}

	public SavingThrowDataHolder getSecondarySave() {
		return _secondarySave;
	}

	public void setTemplateDataHolder(MapTemplateDataHolder templateDataHolder) {
		_templateDataHolder = templateDataHolder;
	}
}
