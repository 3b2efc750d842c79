/*
 * Wraps a combo box whose first entry is "None", followed by each plugin's name in list order. A
 * choice made in the combo reaches the change listeners through its action listener. update sets
 * the selection with _updating raised, so the listeners hear nothing. peekSelectedSRD turns "None"
 * back into null. setShowLabel only takes effect if it is called before buildView.
 */
package com.calsatro.d20.common.srd;

import com.calsatro.d20.common.D20LF;
import com.ralvavia.plugin.api.srd.SRDPlugin;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Picks the reference plugin, or none, from the installed ones.
 */
public final class SRDChooser {
	private static final String NONE = "None";

	private final JComboBox<String> _combo = D20LF.Spcl.combo();
	private final EventListenerList _listeners = new EventListenerList();
	private boolean _showLabel = true;
	/**
	 * True only inside update, where it silences the action listener.
	 */
	private boolean _updating = false;

	public SRDChooser(List<SRDPlugin> plugins) {
		_combo.addItem(NONE);
		for (SRDPlugin plugin : plugins)
			_combo.addItem(plugin.getName());
		_combo.addActionListener(e -> {
			if (!_updating)
				for (ChangeListener l : _listeners.getListeners(ChangeListener.class))
					l.stateChanged(new ChangeEvent(this));
		});
	}

	public void setShowLabel(boolean showLabel) {
		_showLabel = showLabel;
	}

	public JComponent buildView() {
		JPanel view = new JPanel(new BorderLayout(4, 0));
		view.setOpaque(false);
		// Read when the view is built, so a later setShowLabel does not change a view already
		// built.
		if (_showLabel)
			view.add(new JLabel("Reference"), BorderLayout.WEST);
		view.add(_combo, BorderLayout.CENTER);
		return view;
	}

	/**
	 * Selects the named plugin without telling the listeners; none when empty or not installed.
	 */
	public void update(Optional<String> srd) {
		_updating = true;
		_combo.setSelectedItem(srd.orElse(NONE));
		// Covers an empty Optional, and a name the combo did not take as its selection. For
		// example, updating to an uninstalled name while "Core" is selected ends on None, not
		// Core.
		if (!srd.isPresent() || _combo.getSelectedIndex() < 0 || !srd.get().equals(_combo.getSelectedItem()))
			_combo.setSelectedItem(NONE);
		_updating = false;
	}

	public void addChangeListener(ChangeListener listener) {
		_listeners.add(ChangeListener.class, listener);
	}

	/**
	 * @return the chosen plugin's name, or null for none
	 */
	public String peekSelectedSRD() {
		Object selected = _combo.getSelectedItem();
		// Any item other than "None" is returned as the plugin's name.
		return NONE.equals(selected) ? null : (String) selected;
	}
}
