package com.calsatro.d20.common.decision;

import com.calsatro.d20.common.D20LF;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * The decisions waiting on the user, in the order they came, in a window beside the main one
 * that shows while any wait.
 */
public final class DecisionQueue {
	private final Map<DecisionVC, JComponent> _pending = new LinkedHashMap<>();
	private final Box _views = Box.createVerticalBox();
	private JDialog _window;

	/**
	 * Adds the decision, dropping the pending ones it replaces; runs on the event thread.
	 */
	public void demand(Window owner, DecisionVC decision) {
		D20LF.throwIfNotEventThread();
		for (DecisionVC pending : new ArrayList<>(_pending.keySet()))
			if (decision.wantsToReplace(pending))
				pending.doClick_Discard();
		JComponent view = decision.buildView(() -> remove(decision));
		_pending.put(decision, view);
		_views.add(view);
		if (null == _window) {
			_window = new JDialog(owner, "Decisions");
			_window.setContentPane(new JScrollPane(_views));
		}
		_window.pack();
		_window.setVisible(true);
	}

	private void remove(DecisionVC decision) {
		JComponent view = _pending.remove(decision);
		if (null != view)
			_views.remove(view);
		if (_pending.isEmpty())
			_window.setVisible(false);
		else
			_window.pack();
	}
}
