package com.calsatro.d20;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/**
 * The program's look and feel kit for JavaFX.
 */
public final class JFXLAF {
	private JFXLAF() {
	}

	public static final class Combo {
		public static <T> ComboBox<T> defaultStyle() {
			ComboBox<T> combo = new ComboBox<>();
			combo.setStyle("-fx-font-size: 12px;");
			return combo;
		}
	}

	public static final class TxtField {
		public static TextField defaultStyle() {
			TextField field = new TextField();
			field.setStyle("-fx-font-size: 12px;");
			return field;
		}
	}
}
