package com.calsatro.d20.common.creature.attack;

import com.calsatro.d20.common.creature.CreatureElementalResistance;

import com.calsatro.d20.common.dice.Dice;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One part of an attack's damage: its dice, such as "2d6+3", and its qualities, such as "fire";
 * once rolled, the roll and the damage finally dealt.
 */
public class CreatureAttackDamage implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Pattern DICE = Pattern.compile("\\s*(\\d*)d(\\d+)\\s*([+-]\\s*\\d+)?\\s*|\\s*([+-]?\\d+)\\s*");

	private String _dice;
	private final ArrayList<String> _qualities = new ArrayList<>();
	private boolean _enabled = true;
	private int _rawDamage;
	private int _finalDamage;
	private String _rolls;

	/**
	 * A 1d6 damage without qualities, to be filled in.
	 */
	public CreatureAttackDamage() {
		this("1d6");
	}

	public CreatureAttackDamage(String dice, String... qualities) {
		_dice = dice;
		for (String q : qualities)
			_qualities.add(q);
	}

	/**
	 * A copy not yet rolled.
	 */
	public CreatureAttackDamage(CreatureAttackDamage other) {
		this(other._dice, other._qualities.toArray(new String[0]));
	}

	public String getDice() {
		return _dice;
	}

	private ValueOrExpression _equation;

	/**
	 * The dice as the flow editor edits them, which a feature giving the attack works out into its
	 * dice.
	 */
	public ValueOrExpression getEquation() {
		if (null == _equation) {
			_equation = new ValueOrExpression(0);
			_equation.setValueOrExpression(_dice);
		}
		return _equation;
	}

	public void setEquation(String equation) {
		_dice = equation;
		getEquation().setValueOrExpression(equation);
	}

	public void setDice(Dice dice) {
		_dice = dice.toString();
	}

	public List<String> getAttackQualities() {
		return _qualities;
	}

	/**
	 * The live list of its damage types: the same as its qualities.
	 */
	public List<String> getTypes() {
		return _qualities;
	}

	public boolean hasQuality(String quality) {
		return _qualities.contains(quality);
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	/**
	 * Rolls the dice, all of them again for each step of a critical multiplier: "2d6+3" on a x2
	 * critical rolls 4d6+6. The damage dealt starts as the roll after the target's energy
	 * resistance.
	 */
	public void rollRawDamage(ResolvedCreatureAttack resolved) {
		Matcher m = DICE.matcher(_dice);
		if (!m.matches())
			throw new IllegalArgumentException("Not dice: " + _dice);
		int times = resolved.isCrit() ? resolved.getAttack().getAttack().getCritMultiplier() : 1;
		int total = 0;
		if (null != m.group(4))
			total = Integer.parseInt(m.group(4)) * times;
		else {
			int count = (m.group(1).isEmpty() ? 1 : Integer.parseInt(m.group(1))) * times;
			int sides = Integer.parseInt(m.group(2));
			for (int i = 0; i < count; i++)
				total += ThreadLocalRandom.current().nextInt(1, sides + 1);
			if (null != m.group(3))
				total += Integer.parseInt(m.group(3).replace(" ", "")) * times;
		}
		_rawDamage = total;
		_finalDamage = CreatureElementalResistance.applyElementalResistance(this, resolved.getAttack().getTarget(), total);
		_rolls = _dice + (1 == times ? "" : " x" + times) + ":" + total;
	}

	public int getRawDamage() {
		return _rawDamage;
	}

	/**
	 * The roll as the log shows it: "2d6:7".
	 */
	public String getRolls() {
		return _rolls;
	}

	public int accessFinalDamage() {
		return _finalDamage;
	}

	public void assignFinalDamage(int damage) {
		_finalDamage = damage;
	}
}
