package com.calsatro.d20.common.creature.attack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named attack with its to-hit bonus and its damages.
 */
public class CreatureAttack implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name = "Attack";
	private String _toHit = "0";
	private final List<CreatureAttackDamage> _damages = new ArrayList<>();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getToHit() {
		return _toHit;
	}

	public void setToHit(String toHit) {
		_toHit = toHit;
	}

	/**
	 * The live list.
	 */
	public List<CreatureAttackDamage> getDamages() {
		return _damages;
	}
}
