// Stand-in for the outside helper library com.mesamundi: converting colours between AWT and JavaFX.
package com.mesamundi.jfx;

import javafx.scene.paint.Color;

public final class JFXColor {
	private JFXColor() {
	}

	public static Color convertFromAWT(java.awt.Color c) {
		if (null == c)
			return null;
		return Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
	}

	public static java.awt.Color convertToAWT(Color c) {
		if (null == c)
			return null;
		return new java.awt.Color((float) c.getRed(), (float) c.getGreen(), (float) c.getBlue(), (float) c.getOpacity());
	}
}
