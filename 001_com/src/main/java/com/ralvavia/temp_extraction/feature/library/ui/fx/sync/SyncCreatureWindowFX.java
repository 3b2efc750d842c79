/*
 * Builds a modal dialog in its constructor and reads its answers after showAndWait returns. It
 * keeps one check box per creature, in the order given, and all start checked. getSelected returns
 * the checked creatures only when Sync closed the window. isUpdateLib and isUpdateMap report their
 * boxes either way. Call showAndWait before reading the answers, since they reflect the boxes at
 * the time they are read.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.sync;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.service.library.sync.LibrarySynchronizationTool;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Asks which of the creatures holding a library entry get its library version: a box per creature, and whether those
 * in limbo (the library's) and those on a map are updated. Cancel chooses none.
 */
public class SyncCreatureWindowFX {
	private final Map<GenericCreatureModel, CheckBox> _boxes = new LinkedHashMap<>();
	private final CheckBox _updateLib = JFXLAF.Check.labeled("Update creatures in the library (limbo)");
	private final CheckBox _updateMap = JFXLAF.Check.labeled("Update creatures on the map");
	private final Stage _stage = new Stage();
	/**
	 * Set only by the Sync button; closing the window any other way leaves it false.
	 */
	private boolean _ok;

	public SyncCreatureWindowFX(Set<GenericCreatureModel> creatures, Window owner) {
		VBox list = new VBox(4);
		for (GenericCreatureModel creature : creatures) {
			// Creatures in play are labelled with their own name and others with their template's
			// name; the suffix tells whether the creature is on a map.
			String name = creature instanceof AbstractCreatureInPlay ? ((AbstractCreatureInPlay) creature).getName() : creature.getTemplate().getName();
			CheckBox box = JFXLAF.Check.labeled(name + (LibrarySynchronizationTool.isOnMap(creature) ? " (map)" : " (limbo)"));
			box.setSelected(true);
			_boxes.put(creature, box);
			list.getChildren().add(box);
		}
		// An empty set still shows the window, with a note instead of boxes, and getSelected then
		// returns an empty set.
		if (creatures.isEmpty())
			list.getChildren().add(new Label("No creature holds it."));
		_updateLib.setSelected(true);
		_updateMap.setSelected(true);
		Button ok = JFXLAF.Bttn.icon("ok");
		ok.setText("Sync");
		ok.setOnAction(e -> {
			_ok = true;
			_stage.close();
		});
		Button cancel = JFXLAF.Bttn.icon("common");
		cancel.setText("Cancel");
		cancel.setOnAction(e -> _stage.close());
		VBox bottom = new VBox(4, _updateLib, _updateMap, JFXLAF.Pn.buttonStrip(cancel, ok));
		BorderPane root = JFXLAF.Pn.borderPane();
		root.setTop(JFXLAF.Lbl.Sty.sectionHeader("Creatures to sync"));
		root.setCenter(new ScrollPane(list));
		root.setBottom(bottom);
		Scene scene = new Scene(root, 360, 400);
		JFXLAF.loadCSS(scene);
		_stage.setTitle("Sync creatures");
		_stage.setScene(scene);
		// JavaFX accepts an owner and modality only before the stage is first shown, so they are
		// set here; with no owner the window is not modal.
		if (null != owner) {
			_stage.initOwner(owner);
			_stage.initModality(Modality.WINDOW_MODAL);
		}
	}

	public void showAndWait() {
		_stage.showAndWait();
	}

	/**
	 * @return the creatures checked; none after Cancel
	 */
	public Set<GenericCreatureModel> getSelected() {
		// The set keeps the order the creatures were given; after Cancel or a closed window it
		// stays empty even though the boxes remain checked.
		Set<GenericCreatureModel> selected = new LinkedHashSet<>();
		if (_ok)
			_boxes.forEach((creature, box) -> {
				if (box.isSelected())
					selected.add(creature);
			});
		return selected;
	}

	/**
	 * Not tied to the Sync button: after Cancel it still reports the box's state.
	 */
	public boolean isUpdateLib() {
		return _updateLib.isSelected();
	}

	public boolean isUpdateMap() {
		return _updateMap.isSelected();
	}
}
