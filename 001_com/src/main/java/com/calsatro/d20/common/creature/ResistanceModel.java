/*
 * Holds one energy protection as four independent values, an amount resisted and three flags, each
 * changed by its own setter without regard to the others. Equality and hashing both use all four,
 * so two models match only when the amount and every flag agree.
 */
package com.calsatro.d20.common.creature;

import java.io.Serializable;
import java.util.Objects;

/**
 * A creature's protection against one kind of energy: an amount resisted, or immunity, or
 * vulnerability.
 */
public final class ResistanceModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _resistance;
	private boolean _resist;
	private boolean _immunity;
	private boolean _vulnerability;

	public int getResistance() {
		return _resistance;
	}

	public void setResistance(int resistance) {
		_resistance = resistance;
	}

	public boolean isResist() {
		return _resist;
	}

	public void setResist(boolean resist) {
		_resist = resist;
	}

	public boolean isImmunity() {
		return _immunity;
	}

	public void setImmunity(boolean immunity) {
		_immunity = immunity;
	}

	public boolean isVulnerability() {
		return _vulnerability;
	}

	public void setVulnerability(boolean vulnerability) {
		_vulnerability = vulnerability;
	}

	/**
	 * Any other type, and null, gives false, since instanceof is false for null.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ResistanceModel))
			return false;
		ResistanceModel other = (ResistanceModel) o;
		return _resistance == other._resistance && _resist == other._resist && _immunity == other._immunity && _vulnerability == other._vulnerability;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal models hash alike.
		return Objects.hash(_resistance, _resist, _immunity, _vulnerability);
	}
}
