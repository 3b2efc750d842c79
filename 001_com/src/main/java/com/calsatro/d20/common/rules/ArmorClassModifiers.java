/*
 * Adds each effect modifier to the template's matching armour class. Both values are read on every
 * call and nothing is cached.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.effect.EffectModifiers;

/**
 * A creature's armour classes with what the effects on it add.
 */
public class ArmorClassModifiers {
	private final CreatureTemplate _template;
	private final EffectModifiers _mods;

	public ArmorClassModifiers(CreatureTemplate template, EffectModifiers mods) {
		_template = template;
		_mods = mods;
	}

	public int resolveNormal_Modified() {
		// For example, AC 15 with a normal modifier of -2 resolves to 13.
		return _template.getAC() + _mods.getNormal();
	}

	public int resolveTouch_Modified() {
		return _template.getACTouch() + _mods.getTouch();
	}

	public int resolveFlat_Modified() {
		return _template.getACFlat() + _mods.getFlat();
	}
}
