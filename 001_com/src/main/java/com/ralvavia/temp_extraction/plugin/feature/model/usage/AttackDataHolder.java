package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;

import java.io.Serializable;

/**
 * The attack roll a feature makes: its bonus, a number or an expression.
 */
public class AttackDataHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ValueOrExpression _attackBonus = new ValueOrExpression(0);

	public ValueOrExpression getAttackBonus() {
		return _attackBonus;
	}
}
