/*
 * Lays out a map template node: a colour output that takes one connection, a shape box, two size
 * boxes whose choices depend on the shape, a count field and two check boxes. Each size box and
 * check box writes its value to the node's data model under its own key as it changes. Changing
 * the shape refills both size boxes from the map of sizes per shape and selects the first size in
 * each.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

/**
 * A map template node: its shape, sizes, count and flags, with its colour as a node.
 */
public class MapTemplateNodeSkin extends CustomFlowNodeSkin {

	public MapTemplateNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	@Override
	public Pane createView() {
		addTypeInput();
		addOutput(NodeDataKeys.COLOR_NODE, NodeDataKeys.COLOR_NODE).setMaxNumberOfConnections(1);
		ComboBox<Object> mode = comboBox(NodeDataKeys.MAP_TEMPLATE_AVAILABLE_MODES_PROPERTY, NodeDataKeys.MAP_TEMPLATE_MODE_PROPERTY);
		ComboBox<Object> size = sizeCombo(NodeDataKeys.MAP_TEMPLATE_SIZE_PROPERTY);
		ComboBox<Object> additional = sizeCombo(NodeDataKeys.MAP_TEMPLATE_SIZE_ADDITIONAL_PROPERTY);
		// Selecting the first size fires each size box's listener, so a change of shape also
		// overwrites both stored sizes.
		mode.valueProperty().addListener((obs, was, now) -> {
			fillSizes(size);
			fillSizes(additional);
		});
		return grid("Shape", mode, "Size", size, "Second size", additional, "Count", textField(NodeDataKeys.MAP_TEMPLATE_COUNT_PROPERTY),
				"Visible", checkBox(NodeDataKeys.MAP_TEMPLATE_VISIBLE_PROPERTY), "Use duration", checkBox(NodeDataKeys.MAP_TEMPLATE_USE_DURATION_PROPERTY));
	}

	private ComboBox<Object> sizeCombo(String key) {
		ComboBox<Object> combo = new ComboBox<>();
		// The stored value is read before fillSizes selects the first item. The listener is added
		// after that, so the stored value is not overwritten before the select below restores it.
		Object stored = getDataModel().getValue(key);
		fillSizes(combo);
		combo.getSelectionModel().select(stored);
		combo.valueProperty().addListener((obs, was, now) -> getDataModel().addPair(key, now));
		return combo;
	}

	/**
	 * The sizes the chosen shape offers; the first is chosen.
	 */
	@SuppressWarnings("unchecked")
	private void fillSizes(ComboBox<Object> combo) {
		Map<String, Object[]> sizes = (Map<String, Object[]>) getDataModel().getValue(NodeDataKeys.MAP_TEMPLATE_AVAILABLE_SIZE_MAP_PROPERTY);
		combo.getItems().setAll(sizes.get(getDataModel().getValueAsString(NodeDataKeys.MAP_TEMPLATE_MODE_PROPERTY)));
		combo.getSelectionModel().selectFirst();
	}

	private CheckBox checkBox(String key) {
		CheckBox box = new CheckBox();
		// Only a stored Boolean TRUE ticks the box; null or any other value leaves it clear.
		box.setSelected(Boolean.TRUE.equals(getDataModel().getValue(key)));
		box.setOnAction(e -> getDataModel().addPair(key, box.isSelected()));
		return box;
	}
}
