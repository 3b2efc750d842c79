package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;

/**
 * How a feature is cast: as a spell of a class and level, over the pool's charges, or free.
 */
public class SpellDataHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean _skipCostDebiting, _overcasting, _castAs;
	private String _spellcastingClassName;
	private int _spellLevel;

	/**
	 * Whether the use costs no charge.
	 */
	public boolean isSkipCostDebiting() {
		return _skipCostDebiting;
	}

	public void setSkipCostDebiting(boolean skipCostDebiting) {
		_skipCostDebiting = skipCostDebiting;
	}

	/**
	 * Whether the use may take the pool below its charges.
	 */
	public boolean isOvercasting() {
		return _overcasting;
	}

	public void setOvercasting(boolean overcasting) {
		_overcasting = overcasting;
	}

	public boolean isCastAs() {
		return _castAs;
	}

	public void setCastAs(boolean castAs) {
		_castAs = castAs;
	}

	public String getSpellcastingClassName() {
		return _spellcastingClassName;
	}

	public void setSpellcastingClassName(String spellcastingClassName) {
		_spellcastingClassName = spellcastingClassName;
	}

	public int getSpellLevel() {
		return _spellLevel;
	}

	public void setSpellLevel(int spellLevel) {
		_spellLevel = spellLevel;
	}
}
