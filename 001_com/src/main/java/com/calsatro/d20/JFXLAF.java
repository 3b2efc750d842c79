package com.calsatro.d20;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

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

		public static <T> ComboBox<T> normal() {
			return defaultStyle();
		}
	}

	public static final class Bttn {
		public static Button normal() {
			Button button = new Button();
			button.setStyle("-fx-font-size: 12px;");
			return button;
		}

		public static final class Sty {
			/**
			 * A small button showing a target, to centre on something.
			 */
			public static Button focus() {
				Button button = normal();
				button.setText("\u25CE");
				return button;
			}
		}
	}

	public static final class TgglBttn {
		public static final class Sty {
			/**
			 * A small toggle showing an eye, selected while the thing is visible.
			 */
			public static ToggleButton visible() {
				ToggleButton button = new ToggleButton("\uD83D\uDC41");
				button.setStyle("-fx-font-size: 11px;");
				return button;
			}
		}
	}

	public static final class Tbl {
		/**
		 * A narrow column without a header, for a button per row.
		 */
		public static <T> TableColumn<T, T> iconButtonColumn() {
			TableColumn<T, T> column = new TableColumn<>();
			column.setCellValueFactory(p -> new javafx.beans.property.ReadOnlyObjectWrapper<>(p.getValue()));
			column.setPrefWidth(36);
			column.setMaxWidth(36);
			column.setResizable(false);
			column.setSortable(false);
			return column;
		}
	}

	/**
	 * The program's JavaFX style sheet: default paddings and pane colours.
	 */
	public static String peekCSS() {
		return ".grid-pane-default-padding { -fx-padding: 6; -fx-hgap: 6; -fx-vgap: 6; }\n.pane-default-color { -fx-background-color: #eee8d5; }\n";
	}

	public static final class TxtField {
		public static TextField defaultStyle() {
			TextField field = new TextField();
			field.setStyle("-fx-font-size: 12px;");
			return field;
		}

		public static TextField normal() {
			return defaultStyle();
		}
	}

	public static final class Pn {
		public static javafx.scene.layout.BorderPane borderPane() {
			javafx.scene.layout.BorderPane pane = new javafx.scene.layout.BorderPane();
			pane.getStyleClass().add("pane-default-color");
			return pane;
		}

		public static javafx.scene.control.ScrollPane scrollPane() {
			javafx.scene.control.ScrollPane pane = new javafx.scene.control.ScrollPane();
			pane.setFitToWidth(true);
			return pane;
		}
	}

	public static final class Tabs {
		public static javafx.scene.control.TabPane defaultStyle() {
			javafx.scene.control.TabPane tabs = new javafx.scene.control.TabPane();
			tabs.setTabClosingPolicy(javafx.scene.control.TabPane.TabClosingPolicy.UNAVAILABLE);
			return tabs;
		}
	}

	public static final class Lbl {
		public static final class Sty {
			/**
			 * A bold label heading a section or a field.
			 */
			public static javafx.scene.control.Label sectionHeader(String text) {
				javafx.scene.control.Label label = new javafx.scene.control.Label(text);
				label.setStyle("-fx-font-weight: bold; -fx-font-size: 12px;");
				return label;
			}

			/**
			 * A grey, italic label saying a chooser holds nothing.
			 */
			public static javafx.scene.control.Label chooserEmpty(String text) {
				javafx.scene.control.Label label = new javafx.scene.control.Label(text);
				label.setStyle("-fx-font-style: italic; -fx-text-fill: gray;");
				return label;
			}
		}
	}

	public static final class Check {
		public static javafx.scene.control.CheckBox labeled(String text) {
			javafx.scene.control.CheckBox check = new javafx.scene.control.CheckBox(text);
			check.setStyle("-fx-font-size: 12px;");
			return check;
		}
	}

	/**
	 * Adds the program's style sheet to the scene.
	 */
	public static void loadCSS(javafx.scene.Scene scene) {
		com.mesamundi.jfx.JFXCommon.loadCSS(scene, peekCSS());
	}
}
