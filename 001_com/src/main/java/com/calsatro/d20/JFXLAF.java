package com.calsatro.d20;

import java.util.function.Predicate;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;

/**
 * The program's look and feel kit for JavaFX.
 */
public final class JFXLAF {
	private static final String CSS = "resources/jfx_css/jfxlaf.css";

	private JFXLAF() {
	}

	/**
	 * Adds the program's stylesheet to the scene.
	 */
	public static void loadCSS(Scene scene) {
		scene.getStylesheets().add(peekCSS());
	}

	/**
	 * @return the location of the program's stylesheet
	 */
	public static String peekCSS() {
		return JFXLAF.class.getClassLoader().getResource(CSS).toExternalForm();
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

		/**
		 * Marks the field while the test finds its text invalid.
		 */
		public static void addValidation(Predicate<Object> invalid, TextField field) {
			field.textProperty().addListener((obs, was, now) -> {
				field.getStyleClass().remove("text-field-invalid");
				if (invalid.test(now))
					field.getStyleClass().add("text-field-invalid");
			});
		}
	}

	public static final class Bttn {
		/**
		 * A button styled by its icon name, e.g. "common" gives the style class button-common.
		 */
		public static Button icon(String name) {
			Button button = new Button();
			button.getStyleClass().add("button-" + name);
			return button;
		}
	}

	/**
	 * Labels showing a small drawn icon; the program's images are not in the repo.
	 */
	public static final class ImgLabel {
		public static Label search() {
			return icon("M6 1 A5 5 0 1 0 6.01 1 Z M9.5 9.5 L14 14");
		}

		public static Label lock() {
			return icon("M2 7 H12 V14 H2 Z M4 7 V4 A3 3 0 0 1 10 4 V7");
		}

		private static Label icon(String path) {
			SVGPath shape = new SVGPath();
			shape.setContent(path);
			shape.setFill(Color.TRANSPARENT);
			shape.setStroke(Color.DIMGRAY);
			shape.setStrokeWidth(1.5);
			Label label = new Label(null, shape);
			label.setPadding(new Insets(2, 4, 2, 4));
			return label;
		}
	}

	public static final class Pn {
		public static BorderPane borderPane() {
			BorderPane pane = new BorderPane();
			pane.getStyleClass().add("laf-border-pane");
			return pane;
		}

		/**
		 * The buttons in a row, with a gap between them.
		 */
		public static FlowPane buttonStrip(Button... buttons) {
			FlowPane strip = new FlowPane(6, 6, buttons);
			strip.setPadding(new Insets(6));
			strip.setAlignment(Pos.CENTER_LEFT);
			return strip;
		}

		public static final class Grd {
			public static GridPane defaultPadding() {
				GridPane grid = new GridPane();
				grid.setPadding(new Insets(8));
				grid.setHgap(6);
				grid.setVgap(6);
				return grid;
			}
		}
	}

	public static final class Lbl {
		public static final class Sty {
			public static Label sectionHeader(String text) {
				Label label = new Label(text);
				label.getStyleClass().add("section-header");
				return label;
			}
		}
	}

	public static final class Check {
		public static CheckBox labeled(String text) {
			return new CheckBox(text);
		}

		public static CheckBox defaultImages() {
			return new CheckBox();
		}
	}

	public static final class Tabs {
		public static TabPane defaultStyle() {
			TabPane tabs = new TabPane();
			tabs.getStyleClass().add("laf-tabs");
			return tabs;
		}
	}
}
