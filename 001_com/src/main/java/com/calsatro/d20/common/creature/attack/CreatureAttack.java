package com.calsatro.d20.common.creature.attack;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One of a creature's attacks: its name, to-hit bonus, threat range, critical multiplier and
 * damage parts.
 */
public class CreatureAttack implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name = "Attack";
	private final ValueOrExpression _toHit = new ValueOrExpression(0);
	private int _threatRange = 20;
	private int _critMultiplier = 2;
	private final ArrayList<CreatureAttackDamage> _damages = new ArrayList<>();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * The bonus, or an expression worked out when a feature gives the attack.
	 */
	public ValueOrExpression getToHit() {
		return _toHit;
	}

	public void setToHit(int toHit) {
		_toHit.setValueOrExpression(toHit);
	}

	/**
	 * Sets the bonus from its text, such as "+3", as the flow editor gives it; text that is no
	 * whole number is kept as an expression.
	 */
	public void setToHit(String toHit) {
		if (null != toHit)
			_toHit.setValueOrExpression(toHit.trim());
	}

	/**
	 * @return the lowest die that threatens a critical, such as 19 for 19-20
	 */
	public int getThreatRange() {
		return _threatRange;
	}

	public void setThreatRange(int threatRange) {
		_threatRange = threatRange;
	}

	public byte getCritMultiplier() {
		return (byte) _critMultiplier;
	}

	public void setCritMultiplier(int critMultiplier) {
		_critMultiplier = critMultiplier;
	}

	/**
	 * The live list.
	 */
	public List<CreatureAttackDamage> getDamages() {
		return _damages;
	}

	@Override
	public String toString() {
		return _name + " " + (_toHit.isExpression() || _toHit.getValue() < 0 ? "" : "+") + _toHit;
	}

	private boolean _attackCascading;
	/** The id of the use of the feature that gave the attack, or null. */
	private String _parentFeatureId;

	/**
	 * Whether the attack is followed by iterative attacks at lower bonuses.
	 */
	public boolean isAttackCascading() {
		return _attackCascading;
	}

	public void setAttackCascading(boolean attackCascading) {
		_attackCascading = attackCascading;
	}

	public String getParentFeatureId() {
		return _parentFeatureId;
	}

	public void setParentFeatureId(String parentFeatureId) {
		_parentFeatureId = parentFeatureId;
	}
}
