package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.merge;

import com.calsatro.d20.JFXLAF;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * A tab of the legacy import: a box per legacy entry, checked when the library holds none of its name; those it holds
 * are marked. "All" checks or clears every box.
 */
public class FeatureMergePanel<T extends LibraryObject> {
	private final String _source;
	private final Map<T, CheckBox> _boxes = new LinkedHashMap<>();

	/**
	 * @param source where the legacy entries come from, shown above them
	 */
	public FeatureMergePanel(String source) {
		_source = source;
	}

	/**
	 * @return the panel; null when there is no legacy entry
	 */
	public Node build(List<T> legacy, List<T> library) {
		if (legacy.isEmpty())
			return null;
		VBox rows = new VBox(2);
		for (T entry : legacy) {
			boolean held = library.stream().anyMatch(l -> String.valueOf(l.getName()).equalsIgnoreCase(entry.getName()));
			CheckBox box = JFXLAF.Check.labeled(entry.getName() + (held ? " (in the library)" : ""));
			box.setSelected(!held);
			if (held)
				box.getStyleClass().add("highlightedRow");
			_boxes.put(entry, box);
			rows.getChildren().add(box);
		}
		CheckBox all = JFXLAF.Check.labeled("All");
		all.setOnAction(e -> _boxes.values().forEach(b -> b.setSelected(all.isSelected())));
		BorderPane pane = JFXLAF.Pn.borderPane();
		pane.setTop(new VBox(2, JFXLAF.Lbl.Sty.sectionHeader(_source), all));
		pane.setCenter(new ScrollPane(rows));
		return pane;
	}

	/**
	 * @return the entries checked
	 */
	public List<T> getSelected() {
		List<T> selected = new ArrayList<>();
		_boxes.forEach((entry, box) -> {
			if (box.isSelected())
				selected.add(entry);
		});
		return selected;
	}
}
