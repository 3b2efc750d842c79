package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import javafx.beans.binding.Bindings;
import javafx.geometry.Point2D;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import jfxtras.scene.control.window.Window;

/**
 * Draws a flow node's window: a title bar to drag it by, with the window's icons (close removes
 * the node), and its content below. It stands in for
 * the window skin VWorkflows ships, which calls a font method the JavaFX in use no longer has.
 */
public class FlowWindowSkin extends SkinBase<Window> {
	private Point2D _grab;

	public FlowWindowSkin(Window window) {
		super(window);
		Label title = new Label();
		title.textProperty().bind(window.titleProperty());
		title.getStyleClass().add("window-titlebar");
		title.setMaxWidth(Double.MAX_VALUE);
		HBox.setHgrow(title, Priority.ALWAYS);
		HBox left = new HBox(2);
		Bindings.bindContent(left.getChildren(), window.getLeftIcons());
		HBox right = new HBox(2);
		Bindings.bindContent(right.getChildren(), window.getRightIcons());
		HBox bar = new HBox(left, title, right);
		BorderPane pane = new BorderPane();
		pane.setTop(bar);
		pane.centerProperty().bind(window.contentPaneProperty());
		getChildren().add(pane);
		title.setOnMousePressed(e -> {
			_grab = window.getParent().sceneToLocal(e.getSceneX(), e.getSceneY()).subtract(window.getLayoutX(), window.getLayoutY());
			window.toFront();
		});
		title.setOnMouseDragged(e -> {
			Point2D at = window.getParent().sceneToLocal(e.getSceneX(), e.getSceneY()).subtract(_grab);
			window.setLayoutX(at.getX());
			window.setLayoutY(at.getY());
		});
	}
}
