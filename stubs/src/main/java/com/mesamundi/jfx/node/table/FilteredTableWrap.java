// Stand-in for the outside helper library com.mesamundi: a JavaFX table over a list, narrowed by a text filter.
package com.mesamundi.jfx.node.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mesamundi.jfx.thread.JFXThread;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

/**
 * The table shows the items of _unfilteredItems that pass the filter: an item passes when the
 * filter is blank or one of its matchers (resolveFilterMatchers) contains the filter text,
 * ignoring case. Listeners added through Observable are told by notifyInvalidationListeners.
 * FX thread only, except Filter.reset.
 */
public abstract class FilteredTableWrap<T> implements Observable {
	protected final ObservableList<T> _unfilteredItems;
	protected TableView<T> _table;

	private final Filter _filter = new Filter();
	private final List<InvalidationListener> _listeners = new CopyOnWriteArrayList<>();
	private final Label _count = new Label();
	private Node _node;

	protected FilteredTableWrap(ObservableList<T> items) {
		_unfilteredItems = items;
		_filter.text.addListener((obs, was, now) -> updateTable());
	}

	/**
	 * A list of n slots for resolveFilterMatchers to overwrite; every slot starts as an empty
	 * string (not null).
	 */
	public static List<String> buildReusableMatches(int n) {
		return new ArrayList<>(Collections.nCopies(n, ""));
	}

	protected abstract List<String> resolveFilterMatchers(T item);

	/**
	 * Called for a double click on a row, or Enter, with the selected item.
	 */
	protected abstract void trigger(T item);

	protected abstract void configureTable(TableView<T> table);

	/**
	 * The filter field on top, the table, and buildBottom below.
	 */
	protected Node buildNode() {
		_table = new TableView<>();
		configureTable(_table);
		_table.setItems(FXCollections.observableArrayList(_unfilteredItems));
		_table.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
			if (e.getClickCount() == 2)
				triggerSelected();
		});
		_table.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
			if (e.getCode() == KeyCode.ENTER)
				triggerSelected();
		});
		_unfilteredItems.addListener((ListChangeListener<T>) c -> updateTable());
		BorderPane area = new BorderPane(_table);
		area.setTop(buildFilter());
		area.setBottom(buildBottom());
		updateTable();
		return area;
	}

	/**
	 * A label counting the rows shown out of all rows.
	 */
	protected Node buildBottom() {
		return _count;
	}

	/**
	 * A text field bound to the filter.
	 */
	protected Node buildFilter() {
		TextField field = new TextField();
		field.setPromptText("Filter");
		field.textProperty().bindBidirectional(_filter.text);
		return field;
	}

	public Node peekNode() {
		if (null == _node)
			_node = buildNode();
		return _node;
	}

	public TableView<T> peekTable() {
		peekNode();
		return _table;
	}

	public ObservableList<T> peekUnfilteredItems() {
		return _unfilteredItems;
	}

	/**
	 * The item shown at index in the table, or null when there is none.
	 */
	public T peekFilteredItem(int index) {
		if (null == _table || index < 0 || index >= _table.getItems().size())
			return null;
		return _table.getItems().get(index);
	}

	public Filter peekFilter() {
		return _filter;
	}

	/**
	 * Refills the table from _unfilteredItems through the filter and redraws its rows.
	 */
	public void updateTable() {
		if (null == _table)
			return;
		String wanted = _filter.text.get();
		wanted = null == wanted ? "" : wanted.trim().toLowerCase(Locale.ROOT);
		List<T> shown = new ArrayList<>();
		for (T item : _unfilteredItems)
			if (wanted.isEmpty() || matches(item, wanted))
				shown.add(item);
		_table.getItems().setAll(shown);
		_table.refresh();
		_count.setText(shown.size() + " of " + _unfilteredItems.size());
	}

	@Override
	public void addListener(InvalidationListener listener) {
		_listeners.add(listener);
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		_listeners.remove(listener);
	}

	protected void notifyInvalidationListeners() {
		for (InvalidationListener listener : _listeners)
			listener.invalidated(this);
	}

	private boolean matches(T item, String wanted) {
		List<String> matchers = resolveFilterMatchers(item);
		if (null == matchers)
			return false;
		for (String m : matchers)
			if (null != m && m.toLowerCase(Locale.ROOT).contains(wanted))
				return true;
		return false;
	}

	private void triggerSelected() {
		T item = _table.getSelectionModel().getSelectedItem();
		if (null != item)
			trigger(item);
	}

	/**
	 * The filter text; reset clears it, showing every item.
	 */
	public static final class Filter {
		private final StringProperty text = new SimpleStringProperty("");

		/**
		 * Any thread may call this; the change is made on the FX thread.
		 */
		public void reset() {
			JFXThread.runSafe(() -> text.set(""));
		}
	}
}
