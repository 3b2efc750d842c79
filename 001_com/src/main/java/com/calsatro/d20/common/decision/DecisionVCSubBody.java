package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A part of a decision: a collapsed view inside the decision's body, which a click opens in place
 * of that body, with OK (commit) and Cancel (discard) to go back.
 */
public abstract class DecisionVCSubBody implements BodyReplacer {
	private final DecisionVC _decision;
	private final DecisionVC _listener;
	private final JPanel _collapsed = new JPanel(new BorderLayout());

	/**
	 * @param listener the decision whose body it takes the place of
	 */
	protected DecisionVCSubBody(DecisionVC decision, DecisionVC listener) {
		_decision = decision;
		_listener = listener;
		_collapsed.setOpaque(false);
		decision.addSubBody(this);
	}

	public DecisionVC accessDecision() {
		return _decision;
	}

	/**
	 * @return the title over the open sub-body, or null for none
	 */
	protected abstract String defineTitle();

	protected abstract JComponent buildSubBody();

	/**
	 * @return what the decision's body shows while the sub-body is closed
	 */
	protected abstract JComponent accessCollapsedView();

	/**
	 * @return whether the open sub-body offers no Cancel, so only OK closes it
	 */
	protected boolean suppressDelete() {
		return false;
	}

	/**
	 * Readies the open sub-body, once shown.
	 */
	public void demand() {
	}

	public void commit() throws UserVisibleException, UserCancelledException {
	}

	public void discard() {
	}

	/**
	 * Lets go of what the sub-body holds, when its decision ends.
	 */
	public void cleanup() {
	}

	public JComponent buildCollapsedView() {
		new ButtonMimicAdapter(_collapsed, buildDemandAction());
		updateCollapsedView();
		return _collapsed;
	}

	public void updateCollapsedView() {
		_collapsed.removeAll();
		_collapsed.add(accessCollapsedView(), BorderLayout.CENTER);
		_collapsed.revalidate();
		_collapsed.repaint();
	}

	/**
	 * @return the action opening the sub-body in place of the decision's body
	 */
	public ActionListener buildDemandAction() {
		return e -> {
			_listener.substituteBody(this);
			demand();
		};
	}

	/**
	 * The title, the sub-body, and OK and Cancel.
	 */
	@Override
	public JComponent provideContent() {
		JPanel area = new JPanel(new BorderLayout(0, 4));
		area.setOpaque(false);
		String title = defineTitle();
		if (null != title)
			area.add(D20LF.L.label(title, SwingConstants.LEFT, D20LF.F.menu(14)), BorderLayout.NORTH);
		area.add(buildSubBody(), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		buttons.setOpaque(false);
		buttons.add(LAF.Button.ok(new AbstractAction("OK") {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					commit();
				} catch (UserCancelledException uce) {
					return;
				} catch (UserVisibleException uve) {
					D20LF.Dlg.showError(area, uve.getMessage());
					return;
				}
				close();
			}
		}));
		if (!suppressDelete())
			buttons.add(LAF.Button.cancel(new AbstractAction("Cancel") {
				@Override
				public void actionPerformed(ActionEvent e) {
					discard();
					close();
				}
			}));
		area.add(buttons, BorderLayout.SOUTH);
		return area;
	}

	private void close() {
		_listener.restoreBody();
		updateCollapsedView();
	}
}
