package com.calsatro.d20;

import com.mesamundi.jfx.JFXCommon;
import com.mesamundi.jfx.thread.JFXThread;

import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;


/**
 * JavaFX widgets in the program's style, and scenes for JFXPanels.
 */
public final class JFXLAF {
	private static final String CSS = "resources/jfx_css/jfxlaf.css";

	private JFXLAF() {
	}

	/**
	 * Adds the program's style sheets to the scene: the sheet file and the default paddings and
	 * pane colours.
	 */
	public static void loadCSS(Scene scene) {
		JFXCommon.loadCSS(scene, JFXLAF.class.getClassLoader().getResource(CSS).toExternalForm());
		JFXCommon.loadCSS(scene, peekCSS());
	}

	/**
	 * The program's JavaFX style sheet: default paddings and pane colours.
	 */
	public static String peekCSS() {
		return ".grid-pane-default-padding { -fx-padding: 6; -fx-hgap: 6; -fx-vgap: 6; }\n.pane-default-color { -fx-background-color: #eee8d5; }\n";
	}

	/**
	 * Builds the content on the FX thread and shows it in the panel.
	 */
	public static void pokeScene(JFXPanel panel, Supplier<? extends Parent> content) {
		JFXThread.runSafe(() -> panel.setScene(new Scene(content.get())));
	}

	/**
	 * As pokeScene, on a scene with no background, so what is behind the panel shows through.
	 */
	public static void pokeTransparentScene(JFXPanel panel, Supplier<? extends Parent> content) {
		panel.setOpaque(false);
		JFXThread.runSafe(() -> {
			Parent root = content.get();
			// the default style paints the root's background
			root.setStyle("-fx-background-color: transparent;");
			panel.setScene(new Scene(root, Color.TRANSPARENT));
		});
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
			pane.getStyleClass().addAll("laf-border-pane", "pane-default-color");
			return pane;
		}

		public static ScrollPane scrollPane() {
			ScrollPane pane = new ScrollPane();
			pane.setFitToWidth(true);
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

			public static GridPane normal() {
				GridPane grid = new GridPane();
				grid.setHgap(4);
				grid.setVgap(4);
				grid.setPadding(new Insets(4));
				return grid;
			}
		}
	}

	public static final class ListViews {
		public static void defaultStyle(ListView<?> list) {
			list.setFocusTraversable(false);
			list.setStyle("-fx-background-insets: 0; -fx-padding: 2;");
		}
	}

	public static final class Lbl {
		public static final class Sty {
			/**
			 * A bold label heading a section or a field.
			 */
			public static Label sectionHeader(String text) {
				Label label = new Label(text);
				label.setFont(Font.font(null, FontWeight.BOLD, 14));
				label.getStyleClass().add("section-header");
				label.setPadding(new Insets(0, 6, 0, 6));
				return label;
			}

			/**
			 * A grey, italic label saying a chooser holds nothing.
			 */
			public static Label chooserEmpty(String text) {
				Label label = new Label(text);
				label.setStyle("-fx-font-style: italic; -fx-text-fill: gray;");
				return label;
			}
		}
	}

	public static final class Check {
		/**
		 * A check box drawn by the toolkit (the program's own check images are not in the repo).
		 */
		public static CheckBox defaultImages() {
			return new CheckBox();
		}

		public static CheckBox labeled(String text) {
			CheckBox check = new CheckBox(text);
			check.setStyle("-fx-font-size: 12px;");
			return check;
		}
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

	public static final class Tabs {
		public static TabPane defaultStyle() {
			TabPane tabs = new TabPane();
			tabs.getStyleClass().add("laf-tabs");
			tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
			return tabs;
		}
	}

	public static final class TxtField {
		public static TextField defaultStyle() {
			TextField field = new TextField();
			field.setPrefColumnCount(12);
			field.setStyle("-fx-font-size: 12px;");
			return field;
		}

		public static TextField normal() {
			return defaultStyle();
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
		/** The shapes of the icon buttons, by icon name. */
		private static final Map<String, String> ICONS = Map.of("minix", "M0,2 L2,0 L6,4 L10,0 L12,2 L8,6 L12,10 L10,12 L6,8 L2,12 L0,10 L4,6 Z");

		public static Button normal() {
			Button button = new Button();
			button.setStyle("-fx-font-size: 12px;");
			return button;
		}

		/**
		 * A button showing the named icon; a name without a shape shows as the button's text.
		 */
		public static Button icon(String name) {
			Button button = new Button();
			button.getStyleClass().add("button-" + name);
			button.setTooltip(new Tooltip(name));
			String shape = ICONS.get(name);
			if (null == shape) {
				button.setText(name);
			} else {
				SVGPath path = new SVGPath();
				path.setContent(shape);
				button.setGraphic(path);
			}
			return button;
		}

		public static final class Sty {
			public static Button ok() {
				Button button = new Button("OK");
				button.setDefaultButton(true);
				return button;
			}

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
				ToggleButton button = new ToggleButton("\u25C9");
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
			column.setCellValueFactory(p -> new ReadOnlyObjectWrapper<>(p.getValue()));
			column.setPrefWidth(36);
			column.setMaxWidth(36);
			column.setResizable(false);
			column.setSortable(false);
			return column;
		}
	}
}
