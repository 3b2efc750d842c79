package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXFlowNodeSkinBase;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import eu.mihosoft.vrl.workflow.Connector;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.controlsfx.control.CheckComboBox;

/**
 * A node skin that draws its data model with its own view, built once, with the type as title.
 */
public abstract class CustomFlowNodeSkin extends FXFlowNodeSkinBase {
	private Pane _view;

	public CustomFlowNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}

	/**
	 * Adds the node's connectors and builds its controls; called once.
	 */
	public abstract Pane createView();

	public NodeDataModel getDataModel() {
		return (NodeDataModel) getModel().getValueObject().getValue();
	}

	/**
	 * The view is built on the first call only, since createView adds connectors.
	 */
	@Override
	public void updateView() {
		if (null == _view) {
			getModel().setTitle(getDataModel().getType());
			_view = createView();
			// Wide and tall enough for the controls, unless the skin sized the node itself.
			getModel().setWidth(Math.max(getModel().getWidth(), _view.prefWidth(-1) + 30));
			getModel().setHeight(Math.max(getModel().getHeight(), _view.prefHeight(-1) + 40));
		}
		getNode().setContentPane(_view);
	}

	/**
	 * The input every node has: its type, under its type as local id.
	 */
	protected void addTypeInput() {
		String type = getDataModel().getType();
		getModel().addInput(type).setLocalId(type);
	}

	protected Connector addOutput(String type, String localId) {
		Connector connector = getModel().addOutput(type);
		connector.setLocalId(localId);
		return connector;
	}

	/**
	 * A text field showing the text under key; typing stores it there.
	 */
	protected TextField textField(String key) {
		TextField field = NodeFXContentFactory.newTextField();
		bind(field, key);
		return field;
	}

	protected void bind(TextInputControl field, String key) {
		field.setText(getDataModel().getValueAsString(key));
		field.textProperty().addListener((obs, was, now) -> getDataModel().addPair(key, now));
	}

	protected TextArea textArea(String key, int rows) {
		TextArea area = new TextArea();
		area.setPrefRowCount(rows);
		area.setPrefColumnCount(20);
		bind(area, key);
		return area;
	}

	/**
	 * A text field offering the words under NodeDataKeys.AUTOCOMPLETE_SCRIPTS.
	 */
	@SuppressWarnings("unchecked")
	protected TextField autocomplete(String key) {
		TextField field = NodeFXContentFactory.newAutocompleteTextField((Set<String>) getDataModel().getValue(NodeDataKeys.AUTOCOMPLETE_SCRIPTS), getDataModel().getValueAsString(key));
		field.textProperty().addListener((obs, was, now) -> getDataModel().addPair(key, now));
		return field;
	}

	/**
	 * A combo over the list under availableKey showing the item under key; choosing stores it.
	 */
	protected ComboBox<Object> comboBox(String availableKey, String key) {
		@SuppressWarnings("unchecked")
		ComboBox<Object> combo = NodeFXContentFactory.newCombo();
		Object available = getDataModel().getValue(availableKey);
		combo.getItems().addAll(available instanceof Object[] ? Arrays.asList((Object[]) available) : (Collection<?>) available);
		combo.getSelectionModel().select(getDataModel().getValue(key));
		combo.valueProperty().addListener((obs, was, now) -> getDataModel().addPair(key, now));
		return combo;
	}

	/**
	 * Label and control pairs in rows.
	 */
	protected GridPane grid(Object... labelsAndControls) {
		GridPane grid = NodeFXContentFactory.newGridPane();
		for (int i = 0; i < labelsAndControls.length; i += 2) {
			grid.add(NodeFXContentFactory.newLabel((String) labelsAndControls[i]), 0, i / 2);
			grid.add((Node) labelsAndControls[i + 1], 1, i / 2);
		}
		return grid;
	}

	/**
	 * A multi-choice box over the list under availableKey, with the items under selectedKey
	 * checked; checking writes the chosen items back under selectedKey as a list.
	 */
	protected CheckComboBox<Object> getCheckComboBox(String availableKey, String selectedKey) {
		CheckComboBox<Object> box = NodeFXContentFactory.newCheckCombo();
		Collection<?> available = (Collection<?>) getDataModel().getValue(availableKey);
		if (null != available)
			box.getItems().addAll(available);
		Collection<?> selected = (Collection<?>) getDataModel().getValue(selectedKey);
		if (null != selected)
			for (Object item : selected)
				box.getCheckModel().check(item);
		box.getCheckModel().getCheckedItems().addListener((ListChangeListener<Object>) c -> {
			List<Object> now = new ArrayList<>(box.getCheckModel().getCheckedItems());
			getDataModel().addPair(selectedKey, now);
		});
		return box;
	}
}
