package com.ralvavia.temp_extraction.feature.library.ui.fx;

import com.mesamundi.jfx.node.table.FilteredTableWrap;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.mesamundi.jfx.thread.JFXThread;

import javafx.collections.ObservableList;

/**
 * A filtered table inside a blocker region, which its owner can block while it works elsewhere.
 */
public abstract class BlockableFilteredTableWrap<T> extends FilteredTableWrap<T> {
	protected BlockerRegion _blocker;

	protected BlockableFilteredTableWrap(ObservableList<T> items) {
		super(items);
	}

	/**
	 * Reloads the table from its library.
	 */
	public abstract void runRefreshTask();

	public void addBlocking() {
		assignBlocked(true);
	}

	public void removeBlocking() {
		assignBlocked(false);
	}

	private void assignBlocked(boolean blocked) {
		if (null != _blocker)
			JFXThread.runSafe(() -> _blocker.setDisable(blocked));
	}
}
