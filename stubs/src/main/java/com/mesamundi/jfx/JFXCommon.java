// Stand-in for the outside helper library com.mesamundi: common JavaFX scene helpers.
package com.mesamundi.jfx;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javafx.scene.Scene;

public final class JFXCommon {
	private JFXCommon() {
	}

	/**
	 * Adds a style sheet to the scene once. css is either the text of a sheet (it contains a
	 * rule, so a '{'), added as a data: URL, or the sheet's location: a URL, or a path that
	 * JavaFX looks up on the class path.
	 */
	public static void loadCSS(Scene scene, String css) {
		if (null == css)
			return;
		String url = css.indexOf('{') < 0
				? css
				: "data:text/css;base64," + Base64.getEncoder().encodeToString(css.getBytes(StandardCharsets.UTF_8));
		if (!scene.getStylesheets().contains(url))
			scene.getStylesheets().add(url);
	}
}
