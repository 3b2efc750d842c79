/*
 * Shows one pool in a form and writes it back. The constructors fix which features are offered.
 * build creates the controls, with one check box and cost field per feature. savePoolLogic copies
 * the controls into the same Pool object, so build must run before savePoolLogic. The two feature
 * maps, keyed by feature in row order, are the state these two steps share. In the library the
 * remaining charges cannot be edited and are saved equal to the total.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Window;

/**
 * Edits one pool: its name, usage, charges and description, and which features it feeds at what cost; savePoolLogic writes them into the pool.
 */
public class PoolEditorParentPanel {
	protected final Pool pool;
	private final List<Feature> _available;
	private final AbstractApp<?> _app;
	private final boolean _inLibrary;
	/**
	 * Filled by buildFeatureRow; a later build replaces each feature's box and field, so saving
	 * reads the latest controls.
	 */
	private final Map<Feature, CheckBox> _fedBoxes = new LinkedHashMap<>();
	private final Map<Feature, TextField> _costs = new LinkedHashMap<>();
	private TextField _name;
	private ComboBox<PoolUsageTypes> _usage;
	private TextField _total;
	private TextField _remaining;
	private TextArea _description;
	private Window _owner;

	/**
	 * @param available the features the pool may feed
	 */
	public PoolEditorParentPanel(Pool pool, List<Feature> available, AbstractApp<?> app, boolean inLibrary) {
		// Features the pool already costs are appended after the given ones. savePoolLogic clears
		// the costs and puts back only checked rows, so a fed feature with no row would be
		// dropped. contains finds duplicates, so equal features get one row.
		this.pool = pool;
		_available = new ArrayList<>(available);
		for (Feature feature : pool.getCosts().keySet())
			if (!_available.contains(feature))
				_available.add(feature);
		_app = app;
		_inLibrary = inLibrary;
	}

	public PoolEditorParentPanel(List<FeatureBehavior> behaviors, Pool pool, AbstractApp<?> app, boolean inLibrary) {
		// Offers the feature of each behaviour, in the behaviours' order.
		this(pool, behaviors.stream().map(FeatureBehavior::getFeature).collect(Collectors.toList()), app, inLibrary);
	}

	public Pool getPool() {
		return pool;
	}

	public void setOwner(Window owner) {
		_owner = owner;
	}

	public Node build() {
		GridPane grid = JFXLAF.Pn.Grd.defaultPadding();
		_name = field("pool_name", pool.getName());
		_usage = JFXLAF.Combo.defaultStyle();
		_usage.setId("pool_usage");
		_usage.setItems(FXCollections.observableArrayList(PoolUsageTypes.values()));
		_usage.setValue(pool.getUsageType());
		_total = field("pool_total", String.valueOf(pool.getTotalCharges()));
		// In the library a pool starts full; the remaining charges are a creature's.
		_remaining = field("pool_remaining", String.valueOf(pool.getRemainingCharges()));
		_remaining.setDisable(_inLibrary);
		_description = new TextArea(pool.getDescription());
		_description.setId("pool_description");
		_description.setPrefRowCount(3);

		grid.addRow(0, JFXLAF.Lbl.Sty.sectionHeader("Name"), _name, JFXLAF.Lbl.Sty.sectionHeader("Usage"), _usage);
		grid.addRow(1, JFXLAF.Lbl.Sty.sectionHeader("Charges"), _total, JFXLAF.Lbl.Sty.sectionHeader("Remaining"), _remaining);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Description"), 0, 2);
		grid.add(_description, 1, 2, 3, 1);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Features (cost)"), 0, 3);
		ListView<HBox> features = new ListView<>();
		features.setId("pool_features");
		for (Feature feature : _available)
			features.getItems().add(buildFeatureRow(feature));
		grid.add(features, 1, 3, 3, 1);
		GridPane.setVgrow(features, Priority.ALWAYS);
		return grid;
	}

	private HBox buildFeatureRow(Feature feature) {
		// A null cost means the pool does not feed the feature: its box starts clear and its field
		// shows 1 as the cost to use if it is checked.
		Integer cost = pool.findCost(feature);
		CheckBox box = new CheckBox(feature.getFeatureName());
		box.setSelected(null != cost);
		TextField costField = new TextField(String.valueOf(null == cost ? 1 : cost));
		costField.setPrefColumnCount(3);
		// The binding keeps the cost field disabled whenever the box is clear, so only fed
		// features take a cost.
		costField.disableProperty().bind(box.selectedProperty().not());
		_fedBoxes.put(feature, box);
		_costs.put(feature, costField);
		return new HBox(6, box, costField);
	}

	private static TextField field(String id, String text) {
		TextField field = JFXLAF.TxtField.defaultStyle();
		field.setId(id);
		field.setText(text);
		return field;
	}

	/**
	 * Writes the form into the pool; a number that does not read keeps the pool's value.
	 */
	public void savePoolLogic() {
		pool.setName(_name.getText());
		pool.setUsageType(_usage.getValue());
		// The total is set first, so in the library the remaining line copies the new total: a
		// total of "10" saves remaining 10 whatever the disabled field shows. Outside the library,
		// a remaining of "abc" keeps the old count.
		pool.setTotalCharges(readInt(_total, pool.getTotalCharges()));
		pool.setRemainingCharges(_inLibrary ? pool.getTotalCharges() : readInt(_remaining, pool.getRemainingCharges()));
		pool.setDescription(_description.getText());
		// Costs are rebuilt from scratch: an unchecked row drops its feature, and a checked row
		// whose cost does not read gets 1.
		pool.getCosts().clear();
		for (Map.Entry<Feature, CheckBox> entry : _fedBoxes.entrySet())
			if (entry.getValue().isSelected())
				pool.getCosts().put(entry.getKey(), readInt(_costs.get(entry.getKey()), 1));
	}

	private static int readInt(TextField field, int otherwise) {
		try {
			// Surrounding spaces are trimmed, so " 7 " reads as 7. Empty text, letters, or a
			// number beyond int range such as "3000000000" throw NumberFormatException and yield
			// otherwise.
			return Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
