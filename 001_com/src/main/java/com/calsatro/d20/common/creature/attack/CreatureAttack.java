package com.calsatro.d20.common.creature.attack;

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
	private int _toHit;
	private int _threatRange = 20;
	private int _critMultiplier = 2;
	private final ArrayList<CreatureAttackDamage> _damages = new ArrayList<>();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getToHit() {
		return _toHit;
	}

	public void setToHit(int toHit) {
		_toHit = toHit;
	}

	/**
	 * Sets the bonus from its text, such as "+3", as the flow editor gives it; text that is no
	 * whole number leaves the bonus as it was.
	 */
	public void setToHit(String toHit) {
		if (null == toHit)
			return;
		String text = toHit.trim();
		if (text.startsWith("+"))
			text = text.substring(1);
		try {
			_toHit = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// not a number: keep the bonus
		}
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

	public int getCritMultiplier() {
		return _critMultiplier;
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
		return _name + " " + (_toHit < 0 ? "" : "+") + _toHit;
	}
}
