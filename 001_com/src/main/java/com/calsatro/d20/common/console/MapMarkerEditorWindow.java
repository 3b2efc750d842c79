/*
 * Opens a JavaFX window for editing a map marker: the constructor hands stage setup to
 * JFXThread.runSafe, which builds a MapMarkerEditorModal from the given parent, marker, fixed type
 * and position and shows its node in an always-on-top stage. stage and editorPane are assigned
 * inside that lambda, not directly by the constructor.
 */
package com.calsatro.d20.common.console;

import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.map.MapMarker;

import java.awt.geom.Point2D;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class MapMarkerEditorWindow {
	MapMarkerEditorModal editorPane;
	Stage stage;

	String title = "Edit Marker";

	public MapMarkerEditorWindow(Console_MapMarker_Abstract<?> parent, MapMarker marker, String fixedType, Point2D.Float at) {

		JFXThread.runSafe(() -> {
			stage = new Stage();
			stage.setAlwaysOnTop(true);
			/**
			 * Getting the JavaFX nodes from the editor Pane
			 */
			editorPane = new MapMarkerEditorModal(parent, marker, fixedType, at);
			Group root = new Group();
			root.getChildren().add(editorPane.getNode());
			BorderPane pane = JFXLAF.Pn.borderPane();
			pane.setCenter(root);
			/**
			 * Setting a new Scene, and putting it on the stage
			 */
			Scene scene = new Scene(pane, 300, 600);
			JFXLAF.loadCSS(scene);
			stage.setTitle(title);
			stage.setScene(scene);
			// Fits the stage to the 300 by 600 scene created above.
			stage.sizeToScene();
			stage.show();
		});
	}
}
