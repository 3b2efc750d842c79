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

	private String _processedExpression;
	private Integer _calclulatedAttack;
	private boolean _rollEachTime, _rolled;
	/** What the attack is rolled against: "AC", "Touch", "Flat" or a custom defence's name. */
	private String _throwType = "AC";
	/** What a miss does to the effects: "negates" or "half". */
	private String _resultType = "negates";

	/**
	 * The bonus expression with its roll-once dice rolled.
	 */
	public String getProcessedExpression() {
		return _processedExpression;
	}

	public void setProcessedExpression(String processedExpression) {
		_processedExpression = processedExpression;
	}

	public Integer getCalclulatedAttack() {
		return _calclulatedAttack;
	}

	public void setCalclulatedAttack(Integer calclulatedAttack) {
		_calclulatedAttack = calclulatedAttack;
	}

	/**
	 * Whether each target gets its own roll.
	 */
	public boolean isRollEachTime() {
		return _rollEachTime;
	}

	public void setRollEachTime(boolean rollEachTime) {
		_rollEachTime = rollEachTime;
	}

	public boolean isRolled() {
		return _rolled;
	}

	public void setRolled(boolean rolled) {
		_rolled = rolled;
	}

	public String getThrowType() {
		return _throwType;
	}

	public void setThrowType(String throwType) {
		_throwType = throwType;
	}

	public String getResultType() {
		return _resultType;
	}

	public void setResultType(String resultType) {
		_resultType = resultType;
	}
}
