package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.merge;

import com.calsatro.d20.JFXLAF;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * The legacy import's tab of traits or items: a check table of the legacy entries, checked when the library holds none
 * of the name, highlighted when it does.
 */
public class FeatureTriggerMergePanel {
	private final String _source;
	private TriggerMergeCheckTable _table;

	/**
	 * @param source where the legacy entries come from, shown above them
	 */
	public FeatureTriggerMergePanel(String source) {
		_source = source;
	}

	public Node build(List<FeatureTrigger> legacy, List<FeatureTrigger> library) {
		List<TriggerMergeCheckTable.MergeTableItem> items = new ArrayList<>();
		for (FeatureTrigger trigger : legacy) {
			TriggerMergeCheckTable.MergeTableItem item = new TriggerMergeCheckTable.MergeTableItem();
			item.trigger = trigger;
			boolean held = library.stream().anyMatch(l -> String.valueOf(l.getName()).equalsIgnoreCase(trigger.getName()));
			item.isChecked = !held;
			item.rowColor = held ? "held" : null;
			items.add(item);
		}
		_table = new TriggerMergeCheckTable(items);
		CheckBox all = JFXLAF.Check.labeled("All");
		all.setOnAction(e -> _table.checkAll(all.isSelected()));
		BorderPane pane = JFXLAF.Pn.borderPane();
		pane.setTop(new VBox(2, JFXLAF.Lbl.Sty.sectionHeader(_source), all));
		pane.setCenter(_table.peekNode());
		return pane;
	}

	/**
	 * @return the triggers checked
	 */
	public List<FeatureTrigger> getSelected() {
		List<FeatureTrigger> selected = new ArrayList<>();
		for (TriggerMergeCheckTable.MergeTableItem item : _table.getSelected())
			selected.add(item.trigger);
		return selected;
	}
}
