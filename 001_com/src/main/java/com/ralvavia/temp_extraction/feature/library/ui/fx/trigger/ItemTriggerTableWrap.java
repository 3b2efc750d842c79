/*
 * Shows the "Item" triggers in a filtered, multi-select table. Every change of selection is copied
 * to the console. A double click on an editable item opens an AssignAndEditPoolWindow with this
 * table registered as its listener, so update receives the saved trigger and runs the update task.
 * Creating an item and refreshing both go back to storage: runRefreshTask reloads the trigger
 * library and then replaces the table's rows in one step.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.mesamundi.jfx.node.table.FilteredTableWrap;
import com.mesamundi.jfx.thread.BlockerTask;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.window.JFXDialog;
import com.ralvavia.temp_extraction.feature.library.ui.fx.common.CommonLibraryTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AssignAndEditPoolWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * The item library's table: the "Item" triggers with the library buttons. The rows selected are the items the
 * console's map instrument lays; a double click edits the item and its pools.
 */
public class ItemTriggerTableWrap extends CommonLibraryTableWrap<FeatureTrigger> {
	/**
	 * One three-slot list reused for every row: resolveFilterMatchers overwrites it, so its
	 * contents hold only until the next call.
	 */
	private final List<String> _matches = FilteredTableWrap.buildReusableMatches(3);
	private final Console_ItemsLibrary _console;

	public ItemTriggerTableWrap(DM app, List<FeatureTrigger> items, Console_ItemsLibrary parent) {
		super(app, items, parent);
		// Points the inherited library field at the trigger library.
		library = app.accessFeatureTriggerLibrary();
		_console = parent;
	}

	/**
	 * @return the items selected
	 */
	public List<ItemTemplate> getSelected() {
		// Each selected trigger is cast to ItemTemplate, so the table must hold only item
		// templates.
		List<ItemTemplate> selected = new ArrayList<>();
		for (FeatureTrigger trigger : peekTable().getSelectionModel().getSelectedItems())
			selected.add((ItemTemplate) trigger);
		return selected;
	}

	@Override
	protected List<String> resolveFilterMatchers(FeatureTrigger item) {
		// Filtering matches on name, source and product, in slots 0 to 2.
		_matches.set(0, item.getName());
		_matches.set(1, item.getSource());
		_matches.set(2, item.getProduct());
		return _matches;
	}

	@Override
	protected void configureTable(TableView<FeatureTrigger> table) {
		table.getColumns().add(buildEnabledColumn());
		table.getColumns().add(createNameColumn());
		table.getColumns().add(textColumn("Source", FeatureTrigger::getSource));
		table.getColumns().add(textColumn("Module/Product", FeatureTrigger::getProduct));
		table.getColumns().add(buildLockColumn());
		// Columns share the table's width instead of scrolling sideways.
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		// JavaFX lets no cell be edited unless the table itself is editable.
		table.setEditable(true);
		// The console gets a fresh copy on each change, so later changes to the selection do not
		// alter what it holds.
		table.getSelectionModel().getSelectedItems().addListener((ListChangeListener<FeatureTrigger>) c -> _console.setSelected(new ArrayList<>(getSelected())));
		table.setOnMouseClicked(e -> {
			FeatureTrigger item = table.getSelectionModel().getSelectedItem();
			// Uses the selected row, which the first click of the pair has already set; a double
			// click with nothing selected does nothing.
			if (e.getClickCount() == 2 && null != item)
				trigger(item);
		});
	}

	private static TableColumn<FeatureTrigger, String> textColumn(String title, java.util.function.Function<FeatureTrigger, String> value) {
		TableColumn<FeatureTrigger, String> col = new TableColumn<>(title);
		col.setCellValueFactory(param -> new ReadOnlyStringWrapper(value.apply(param.getValue())));
		return col;
	}

	/**
	 * Edits the item and its pools; a locked one only says so.
	 */
	@Override
	protected void trigger(FeatureTrigger item) {
		// Locked or encrypted items are never opened for editing.
		if (!item.isEditable() || item.isEncrypted()) {
			JFXDialog.info(peekNode(), "This element is locked!");
			return;
		}
		List<Feature> features = new ArrayList<>();
		// Without a behaviour library the window gets no features to feed.
		if (null != abstractApp.accessFeatureBehaviorLibrary())
			for (FeatureBehavior behavior : abstractApp.accessFeatureBehaviorLibrary().getClonedFeatureBehaviors())
				features.add(behavior.getFeature());
		AssignAndEditPoolWindow window = new AssignAndEditPoolWindow(item, new ArrayList<>(), features, abstractApp, true);
		// The listener is added before build, so the window can report back from its first save.
		window.getListeners().add(this);
		window.build();
	}

	@Override
	public void update(Object object) {
		// Objects that are not triggers are ignored.
		if (object instanceof FeatureTrigger)
			runUpdateTask((FeatureTrigger) object);
	}

	@Override
	protected void runCreateTask() {
		_blocker.bindTo(new BlockerTask() {
			@Override
			protected void performTask() {
				// Runs inside the blocker task. After the new item is stored, the table is
				// reloaded and the filter reset so the new item can be seen.
				abstractApp.accessFeatureTriggerLibrary().createInStorage("Item");
				runRefreshTask();
				peekFilter().reset();
			}
		});
	}

	/**
	 * Reads the items from storage again.
	 */
	@Override
	public void runRefreshTask() {
		List<FeatureTrigger> items = new ArrayList<>();
		// The reload and copy happen first, so the final step only swaps in the finished list and
		// tells invalidation listeners.
		abstractApp.accessFeatureTriggerLibrary().reloadFromStorage();
		items.addAll(abstractApp.accessFeatureTriggerLibrary().getFeatureTriggers("Item"));
		JFXThread.runSafe(() -> {
			peekUnfilteredItems().setAll(items);
			notifyInvalidationListeners();
		});
	}
}
