package com.ralvavia.temp_extraction.plugin.feature.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A fixed number or an expression that is worked out when the feature runs.
 */
public class ValueOrExpression implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _value;
	private String _expression;

	public ValueOrExpression(int value) {
		_value = value;
	}

	/**
	 * Sets a fixed value in place of any expression.
	 */
	public void setValueOrExpression(int value) {
		_value = value;
		_expression = null;
	}

	/**
	 * The expression text, or the number as an Integer.
	 */
	public Object getValueOrExpression() {
		return isExpression() ? _expression : Integer.valueOf(_value);
	}

	public boolean isExpression() {
		return null != _expression;
	}

	public String getExpression() {
		return _expression;
	}

	public int getValue() {
		return _value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ValueOrExpression))
			return false;
		ValueOrExpression other = (ValueOrExpression) o;
		return _value == other._value && Objects.equals(_expression, other._expression);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_value, _expression);
	}

	@Override
	public String toString() {
		return isExpression() ? _expression : String.valueOf(_value);
	}

	/**
	 * A whole number is kept as the value, anything else as the expression.
	 */
	public void setValueOrExpression(String text) {
		try {
			setValueOrExpression(Integer.parseInt(text.trim()));
		} catch (NumberFormatException e) {
			_expression = text;
		}
	}
}
