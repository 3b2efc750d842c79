/*
 * A recursive-descent parser that does all its work in the constructor. parseSum handles + and -,
 * and calls parseProduct for * and /, which calls parseUnary for minus, parentheses, numbers and
 * dice; so "2+3*4" gives 14. Each level builds Node lambdas. Dice are rolled during parsing and
 * kept as fixed totals, so every call to eval returns the same value, and the rolls list holds
 * each die in text order.
 */
package com.calsatro.d20.common.roller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Parses a dice expression such as "(2d6+3)*2" and rolls its dice once, as it parses: numbers,
 * dice NdM (N defaults to 1), + - * / (integer division) and parentheses.
 */
public class DieRollParser {
	private final String _text;
	private final List<Integer> _rolls = new ArrayList<>();
	private final Tree _tree;
	private int _pos;

	public DieRollParser(String text) {
		// Whitespace is stripped first, so "2 d 6" parses as "2d6", and positions in error
		// messages count in the stripped text.
		_text = text.replaceAll("\\s", "");
		_tree = new Tree(parseSum());
		// Rejects text left over after a complete expression: "2d6)" stops at ')' and fails here.
		if (_pos != _text.length())
			throw new IllegalArgumentException("Unexpected '" + _text.charAt(_pos) + "' in " + text);
	}

	public Tree getTree() {
		return _tree;
	}

	/**
	 * The parsed expression with the dice rolled.
	 */
	public final class Tree {
		private final Node _root;

		private Tree(Node root) {
			_root = root;
		}

		/**
		 * Each die's result, in the order the dice appear.
		 */
		public int[] getRollValues() {
			return _rolls.stream().mapToInt(Integer::intValue).toArray();
		}

		public Integer eval() {
			return _root.value();
		}
	}

	private interface Node {
		int value();
	}

	private Node parseSum() {
		Node left = parseProduct();
		// The loop makes the operators left-associative: "10-3-2" builds (10-3)-2, which gives 5.
		while (_pos < _text.length() && ('+' == peek() || '-' == peek())) {
			char op = _text.charAt(_pos++);
			// The lambda captures these final copies of this step's operands, not left, which the
			// next pass reassigns.
			Node l = left, r = parseProduct();
			left = '+' == op ? () -> l.value() + r.value() : () -> l.value() - r.value();
		}
		return left;
	}

	private Node parseProduct() {
		Node left = parseUnary();
		while (_pos < _text.length() && ('*' == peek() || '/' == peek())) {
			char op = _text.charAt(_pos++);
			Node l = left, r = parseUnary();
			// Integer division truncates toward zero, so "7/2" gives 3 and "-7/2" gives -3. A zero
			// divisor only throws ArithmeticException when eval runs.
			left = '*' == op ? () -> l.value() * r.value() : () -> l.value() / r.value();
		}
		return left;
	}

	private Node parseUnary() {
		if (_pos < _text.length() && '-' == peek()) {
			_pos++;
			Node inner = parseUnary();
			return () -> -inner.value();
		}
		if (_pos < _text.length() && '(' == peek()) {
			_pos++;
			Node inner = parseSum();
			if (_pos >= _text.length() || ')' != peek())
				throw new IllegalArgumentException("Missing ')' in " + _text);
			_pos++;
			return inner;
		}
		// -1 means that no count was written, so "d20" rolls one die, while "0d6" rolls none and
		// gives 0.
		int count = _pos < _text.length() && Character.isDigit(peek()) ? parseNumber() : -1;
		if (_pos < _text.length() && ('d' == peek() || 'D' == peek())) {
			_pos++;
			// The dice are rolled now, not at eval: "2d6" adds two entries to the rolls, and the
			// node returns their fixed sum.
			int total = roll(-1 == count ? 1 : count, parseNumber());
			return () -> total;
		}
		if (-1 == count)
			throw new IllegalArgumentException("A number is expected at " + _pos + " in " + _text);
		int value = count;
		return () -> value;
	}

	private int roll(int count, int sides) {
		int total = 0;
		for (int i = 0; i < count; i++) {
			// nextInt(sides) gives 0 to sides-1, so adding 1 gives 1 to sides. "d0" throws
			// IllegalArgumentException from nextInt.
			int die = ThreadLocalRandom.current().nextInt(sides) + 1;
			_rolls.add(die);
			total += die;
		}
		return total;
	}

	private int parseNumber() {
		int start = _pos;
		while (_pos < _text.length() && Character.isDigit(peek()))
			_pos++;
		if (start == _pos)
			throw new IllegalArgumentException("A number is expected at " + start + " in " + _text);
		// Only digits reach this call; a run of digits too long for an int makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(_text.substring(start, _pos));
	}

	private char peek() {
		return _text.charAt(_pos);
	}
}
