/*
 * Shows the feature library's list in a table filtered on name, type and group, with enabled, lock
 * and edit columns. An edit, whether from the icon or a double click, goes through trigger, which
 * opens the flow editor with this table as its only listener. When the editor saves, changed hands
 * the feature to runUpdateTask. runRefreshTask reads storage on the calling thread and replaces
 * the rows on the FX thread.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.feature;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.DM;
import com.mesamundi.jfx.node.table.FilteredTableWrap;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.window.JFXDialog;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.common.CommonLibraryTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.FeatureEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * The judge's feature library: its features and spells with the library buttons; the edit icon (or a double click)
 * opens the feature's flow editor, whose Save stores it.
 */
public class FeatureBehaviorTableWrap extends CommonLibraryTableWrap<FeatureBehavior> implements ObjectUpdateListener<FeatureBehavior> {
	/**
	 * One three-slot list is reused for every row, so filtering allocates nothing per row; its
	 * contents hold only until the next call.
	 */
	private final List<String> _matches = FilteredTableWrap.buildReusableMatches(3);

	public FeatureBehaviorTableWrap(DM app, FxReplaceableSceneParent parent) {
		super(app, app.accessFeatureBehaviorLibrary().getFeatureBehaviorList(), parent);
		// Points the base's library at the same feature library whose list was passed to super.
		library = app.accessFeatureBehaviorLibrary();
	}

	@Override
	protected List<String> resolveFilterMatchers(FeatureBehavior item) {
		_matches.set(0, item.getName());
		_matches.set(1, item.getType());
		_matches.set(2, item.getGroup());
		return _matches;
	}

	@Override
	protected void configureTable(TableView<FeatureBehavior> table) {
		table.getColumns().add(buildEnabledColumn());
		table.getColumns().add(createNameColumn());
		table.getColumns().add(textColumn("Type", FeatureBehavior::getType));
		table.getColumns().add(textColumn("Group", FeatureBehavior::getGroup));
		table.getColumns().add(buildLockColumn());
		TableColumn<FeatureBehavior, FeatureBehavior> edit = JFXLAF.Tbl.iconButtonColumn();
		// Cells are reused for different rows, so each update resets the button's action to the
		// item the cell now shows.
		edit.setCellFactory(col -> new TableCell<FeatureBehavior, FeatureBehavior>() {
			private final Button _button = JFXLAF.Bttn.icon("edit");

			@Override
			protected void updateItem(FeatureBehavior item, boolean empty) {
				super.updateItem(item, empty);
				_button.setOnAction(e -> trigger(item));
				// Empty rows and null items show no button.
				setGraphic(empty || null == item ? null : _button);
			}
		});
		table.getColumns().add(edit);
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		table.setEditable(true);
		// Fires on any double click in the table and acts on the most recently selected row, not
		// on the row under the pointer.
		table.setOnMouseClicked(e -> {
			FeatureBehavior behavior = table.getSelectionModel().getSelectedItem();
			if (e.getClickCount() == 2 && null != behavior)
				trigger(behavior);
		});
	}

	private static TableColumn<FeatureBehavior, String> textColumn(String title, Function<FeatureBehavior, String> value) {
		TableColumn<FeatureBehavior, String> col = new TableColumn<>(title);
		col.setCellValueFactory(param -> new ReadOnlyStringWrapper(value.apply(param.getValue())));
		return col;
	}

	/**
	 * Opens the feature's flow editor; a locked feature only says so.
	 */
	@Override
	protected void trigger(FeatureBehavior behavior) {
		// A feature that is not editable, or that is encrypted, only gets the notice, and no
		// editor opens.
		if (!behavior.isEditable() || behavior.isEncrypted()) {
			JFXDialog.info(peekNode(), "This element is locked!");
			return;
		}
		// Registers this table as the sole listener, so saving in the editor calls changed and the
		// feature is stored.
		new FeatureEditorWindow(new ObjectUpdateListener[] { this }, behavior, abstractApp, true).build();
	}

	/**
	 * The editor saved the feature: store it.
	 */
	@Override
	public void changed(FeatureBehavior behavior) {
		runUpdateTask(behavior);
	}

	/**
	 * Reads the features from storage again.
	 */
	@Override
	public void runRefreshTask() {
		// Loads and copies the list before the FX task, so the slow read stays off the FX thread
		// and the task works on a fixed snapshot.
		List<FeatureBehavior> behaviors = new ArrayList<>(abstractApp.accessFeatureBehaviorLibrary().reloadFromStorage());
		JFXThread.runSafe(() -> {
			peekUnfilteredItems().setAll(behaviors);
			// Runs after setAll, so listeners see the full new list.
			notifyInvalidationListeners();
		});
	}
}
