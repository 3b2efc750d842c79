package com.calsatro.d20.common.gamelog;

import java.awt.Color;

/**
 * The colours game-log text comes in.
 */
public enum GameLogColors {
	NORMAL(Color.WHITE), SYSTEM(new Color(255, 200, 80));

	private final Color _color;

	GameLogColors(Color color) {
		_color = color;
	}

	public Color getColor() {
		return _color;
	}
}
