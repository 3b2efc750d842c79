package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;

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

	public static final String INSTANT = "instant";

	private final ValueOrExpression _duration = new ValueOrExpression(-1);
	private AttackDataHolder _attackDataHolder;
	private String _notes = "";
	private String _description = "";

	/**
	 * The duration in rounds: 10 a minute, 60 minutes an hour, 24 hours a day.
	 *
	 * @param mode one of "instant" (0 rounds), "rounds", "minutes", "hours", "days" or "infinite" (-1)
	 */
	public static int accessDurationInRounds(int value, String mode) {
		if (null == mode || INSTANT.equalsIgnoreCase(mode))
			return 0;
		switch (mode.toLowerCase()) {
		case "minutes":
			return value * 10;
		case "hours":
			return value * 600;
		case "days":
			return value * 14400;
		case "infinite":
			return -1;
		default:
			return value;
		}
	}

	/**
	 * No duration mode counts as instant.
	 */
	public boolean isInstant() {
		return null == _durationMode || INSTANT.equalsIgnoreCase(_durationMode);
	}

	/**
	 * The length in the duration mode's unit; -1 for none.
	 */
	public ValueOrExpression getDuration() {
		return _duration;
	}

	public boolean hasSavingThrow() {
		return _primarySave.hasSavingThrow() || _secondarySave.hasSavingThrow();
	}

	/**
	 * @return null when the feature makes no attack roll
	 */
	public AttackDataHolder getAttackDataHolder() {
		return _attackDataHolder;
	}

	public void setAttackDataHolder(AttackDataHolder attackDataHolder) {
		_attackDataHolder = attackDataHolder;
	}

	/**
	 * @return null when the feature places no template
	 */
	public MapTemplateDataHolder getTemplateDataHolder() {
		return _templateDataHolder;
	}

	public boolean isTemplate() {
		return null != _templateDataHolder && !_templateDataHolder.getTemplates().isEmpty();
	}

	public String getNotes() {
		return _notes;
	}

	public void setNotes(String notes) {
		_notes = notes;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	private final SpellDataHolder _spellDataHolder = new SpellDataHolder();

	public SpellDataHolder getSpellDataHolder() {
		return _spellDataHolder;
	}
}
