/*
 * Base for panels that edit a FeatureTrigger inside a pool editor window: subclasses build a pane
 * for a trigger, load the trigger's values into it and save them back. After a change,
 * notifyListeners hands the trigger to each registered table-update listener, and does nothing
 * when no list has been set.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AbstractPoolEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.List;

import javafx.scene.layout.Pane;

public abstract class FeatureTriggerEditorPanel {

	protected AbstractPoolEditorWindow parent;

	private List<TableUpdateRequiredListener> listeners;
	
	public AbstractPoolEditorWindow getParent() {
		return parent;
	}

	public void setParent( final AbstractPoolEditorWindow parent ) {
		this.parent = parent;
	}

	public List<TableUpdateRequiredListener> getListeners() {
		return listeners;
	}

	/**
	 * The given list is stored itself, not copied, so later changes the caller makes to it change
	 * who gets notified.
	 */
	public void setListeners(List<TableUpdateRequiredListener> listeners) {
		this.listeners = listeners;
	}

	public void notifyListeners(final FeatureTrigger trigger) {
		if(listeners != null) {
			for(final TableUpdateRequiredListener l : listeners) {
				l.update(trigger);
			}
		}
	}

	public abstract void saveData(final FeatureTrigger trigger);

	public abstract void loadData(final FeatureTrigger trigger);

	public abstract Pane buildPane(final FeatureTrigger trigger);

}
