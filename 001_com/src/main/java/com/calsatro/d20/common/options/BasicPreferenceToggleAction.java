/*
 * Each time the action runs, it reads the boolean preference under its key and stores the
 * opposite. It then saves all the preferences, and only after that passes the new value to the
 * subclass's hook.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.common.AbstractApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Flips a boolean preference and saves the preferences; subclasses add what follows from it.
 */
public abstract class BasicPreferenceToggleAction extends AbstractAction {
	private final AbstractApp<?> _app;
	private final String _key;

	protected BasicPreferenceToggleAction(AbstractApp<?> app, String name, String key) {
		super(name);
		_app = app;
		_key = key;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		D20PreferencesModel prefs = _app.accessPreferences();
		// The new value comes from the stored preference, not from the state of the component that
		// fired the action.
		boolean isOn = !prefs.accessBoolean(_key);
		prefs.assignBoolean(_key, isOn);
		_app.savePreferences();
		// Saving comes first, so the hook runs with the new value already stored.
		performAdditional(isOn);
	}

	protected abstract void performAdditional(boolean isOn);
}
