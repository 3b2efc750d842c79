package com.calsatro.d20.common.creature.attack;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One damage of an attack: a dice equation and its damage types.
 */
public class CreatureAttackDamage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _equation = "1d6";
	private final Set<String> _types = new LinkedHashSet<>();

	public String getEquation() {
		return _equation;
	}

	public void setEquation(String equation) {
		_equation = equation;
	}

	/**
	 * The live set.
	 */
	public Set<String> getTypes() {
		return _types;
	}
}
