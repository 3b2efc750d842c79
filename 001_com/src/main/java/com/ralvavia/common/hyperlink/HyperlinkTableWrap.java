/*
 * Shows a list of D20Hyperlink in a filterable table and keeps the caller's list in step with it.
 * The constructor copies the given list into the table's unfiltered items. After that, each change
 * there rewrites the caller's list from them and notifies invalidation listeners. The bottom bar's
 * add and remove buttons edit only the unfiltered items, so every edit reaches the caller's list
 * through that listener. The filter matches on name and address, and a triggered row opens its
 * address in the browser.
 */
package com.ralvavia.common.hyperlink;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.jfx.node.table.D20FilteredTableWrap;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * The links of something, in a table: add one by name and address, remove the selected, open one
 * with a double click. Changes go straight into the list given.
 */
public class HyperlinkTableWrap extends D20FilteredTableWrap<D20Hyperlink> {
	public HyperlinkTableWrap(AbstractApp<?> app, List<D20Hyperlink> links) {
		peekUnfilteredItems().setAll(links);
		// Each change replaces the whole caller list instead of applying the change step by step,
		// so after any edit both lists hold the same items in the same order.
		peekUnfilteredItems().addListener((ListChangeListener<D20Hyperlink>) c -> {
			links.clear();
			links.addAll(peekUnfilteredItems());
			notifyInvalidationListeners();
		});
	}

	@Override
	protected void configureTable(TableView<D20Hyperlink> table) {
		TableColumn<D20Hyperlink, String> name = new TableColumn<>("Name");
		name.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getName()));
		TableColumn<D20Hyperlink, String> uri = new TableColumn<>("Address");
		uri.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getUri()));
		table.getColumns().add(name);
		table.getColumns().add(uri);
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	}

	@Override
	protected List<String> resolveFilterMatchers(D20Hyperlink item) {
		return Arrays.asList(item.getName(), item.getUri());
	}

	@Override
	protected void trigger(D20Hyperlink item) {
		item.browseLocal();
	}

	@Override
	protected Node buildBottom() {
		TextField name = JFXLAF.TxtField.normal();
		name.setPromptText("Name");
		TextField uri = JFXLAF.TxtField.normal();
		uri.setPromptText("https://...");
		Button add = JFXLAF.Bttn.normal();
		add.setText("Add");
		add.setOnAction(e -> {
			// Both fields must hold more than whitespace; otherwise nothing is added and the typed
			// text stays in the fields.
			if (name.getText().trim().isEmpty() || uri.getText().trim().isEmpty())
				return;
			peekUnfilteredItems().add(new D20Hyperlink(name.getText().trim(), uri.getText().trim()));
			name.clear();
			uri.clear();
		});
		Button remove = JFXLAF.Bttn.normal();
		remove.setText("Remove");
		remove.setOnAction(e -> peekUnfilteredItems().removeAll(peekTable().getSelectionModel().getSelectedItems()));
		BorderPane area = new BorderPane(super.buildBottom());
		area.setTop(new HBox(4, name, uri, add, remove));
		return area;
	}
}
