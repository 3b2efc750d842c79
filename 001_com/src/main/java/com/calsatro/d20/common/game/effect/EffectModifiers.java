package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplateModifiers;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

/**
 * What the effects on a creature add to its defences: to its AC the "AC" group's targets the rules
 * name (Armor, Deflection, ...), the group's Touch and Flat targets, and the game's custom defences,
 * each under its name.
 */
public class EffectModifiers {
	public static final String GROUP_AC = "AC";

	private final int _normal, _touch, _flat;
	private final EffectScoreModifier[] _custom = new EffectScoreModifier[3];

	private EffectModifiers(CreatureTemplateModifiers mods, String[] customNames) {
		int normal = 0;
		for (byte mod : mods.getACMods())
			normal += mod;
		_normal = normal;
		_touch = mods.getSumForModTarget(GROUP_AC, "Touch");
		_flat = mods.getSumForModTarget(GROUP_AC, "Flat");
		for (int i = 0; i < _custom.length; i++)
			_custom[i] = new EffectScoreModifier(null == customNames || i >= customNames.length ? 0 : mods.getSumForModTarget(GROUP_AC, customNames[i]));
	}

	public static EffectModifiers getFinalACModifiers(AbstractCreatureInPlay creature) {
		String[] names = null == Rules.getInstance().getAbstractApp() ? null : Rules.getInstance().getAbstractApp().accessCustomDefense();
		return new EffectModifiers(creature.getTemplate().getModifiers(), names);
	}

	public int getNormal() {
		return _normal;
	}

	public int getTouch() {
		return _touch;
	}

	public int getFlat() {
		return _flat;
	}

	/**
	 * One per custom defence, in the game's order.
	 */
	public EffectScoreModifier[] getCustomModifier() {
		return _custom;
	}
}
