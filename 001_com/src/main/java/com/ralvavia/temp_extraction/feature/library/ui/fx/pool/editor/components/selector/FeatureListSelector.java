/*
 * Lets the user split features between two tables by moving them across. Each Side is a filtered
 * table over its own observable copy of a list, and the two Sides hold each other. trigger on one
 * side takes the item out of that side's list and appends it to the other's. The arrow buttons
 * call trigger with the selected row of the source or the target. getTarget exposes the right
 * side, whose list holds the chosen features.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector;

import com.mesamundi.jfx.node.table.FilteredTableWrap;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Two filtered feature tables, source and target; a double click or an arrow moves a feature across.
 */
public class FeatureListSelector {
	private final Side _source;
	private final Side _target;

	public FeatureListSelector(List<Feature> source, List<Feature> target) {
		_source = new Side(source, "Available");
		_target = new Side(target, "Selected");
		// Each side is linked only after both exist; a trigger before this would have no other
		// side.
		_source._other = _target;
		_target._other = _source;
	}

	public FilteredTableWrap<Feature> getTarget() {
		return _target;
	}

	public Node build() {
		Button add = new Button(">");
		// With no row selected the item is null and trigger does nothing.
		add.setOnAction(e -> _source.trigger(_source.peekTable().getSelectionModel().getSelectedItem()));
		Button remove = new Button("<");
		remove.setOnAction(e -> _target.trigger(_target.peekTable().getSelectionModel().getSelectedItem()));
		VBox arrows = new VBox(6, add, remove);
		arrows.setAlignment(Pos.CENTER);
		return new HBox(6, _source.peekNode(), arrows, _target.peekNode());
	}

	/**
	 * One side: a feature table that hands a triggered feature to the other side.
	 */
	private static final class Side extends FilteredTableWrap<Feature> {
		private final String _title;
		private Side _other;

		Side(List<Feature> features, String title) {
			super(FXCollections.observableArrayList(features));
			_title = title;
		}

		@Override
		protected List<String> resolveFilterMatchers(Feature item) {
			// A feature with a null name is matched as the text "null".
			return List.of(String.valueOf(item.getFeatureName()));
		}

		@Override
		protected void trigger(Feature item) {
			if (null == item)
				return;
			// Removes one equal occurrence from this side and adds the feature at the end of the
			// other side's list.
			_unfilteredItems.remove(item);
			_other._unfilteredItems.add(item);
		}

		@Override
		protected void configureTable(TableView<Feature> table) {
			TableColumn<Feature, String> name = new TableColumn<>(_title);
			name.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getFeatureName()));
			name.setPrefWidth(220);
			table.getColumns().add(name);
		}
	}
}
