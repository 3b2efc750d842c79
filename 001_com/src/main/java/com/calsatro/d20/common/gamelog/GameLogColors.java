package com.calsatro.d20.common.gamelog;

import java.awt.Color;

/**
 * The colours game-log text comes in.
 */
public enum GameLogColors {
	NORMAL(Color.WHITE), SYSTEM(new Color(255, 200, 80)), JUDGE(new Color(255, 170, 0)), CREATURE(new Color(130, 190, 255)), DAMAGE(new Color(255, 90, 90)), HEALING(new Color(110, 230, 110));

	private final Color _color;

	GameLogColors(Color color) {
		_color = color;
	}

	public Color getColor() {
		return _color;
	}

	/**
	 * @param delta hit points lost, or gained when negative
	 */
	public static GameLogColors resolveHPDelta(int delta) {
		return delta > 0 ? DAMAGE : delta < 0 ? HEALING : NORMAL;
	}
}
