package com.calsatro.d20.common.game.effect;

/**
 * What the effects on a creature add to one of its scores.
 */
public class EffectScoreModifier {
	private final int _modifier;

	public EffectScoreModifier(int modifier) {
		_modifier = modifier;
	}

	public int getModifier() {
		return _modifier;
	}
}
