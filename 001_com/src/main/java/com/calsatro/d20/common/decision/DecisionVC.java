package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * A decision the user is asked to take: a title, what it is about, and its commands. Commit
 * carries it out; discarding drops it. Either way it then lets go of what it holds.
 */
public abstract class DecisionVC {
	private static final Logger lg = Logger.getLogger(DecisionVC.class);

	private final String _title;
	protected final JButton _buttonCommit = LAF.Button.common(new AbstractAction("Commit") {
		@Override
		public void actionPerformed(ActionEvent e) {
			pressedCommit();
		}
	});
	private Runnable _onDone;

	protected DecisionVC(String title) {
		_title = title;
	}

	public final String getTitle() {
		return _title;
	}

	protected abstract JComponent buildContent_Body();

	/**
	 * The commands under the body: Commit.
	 */
	protected JComponent buildContent_Console() {
		JPanel console = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		console.setOpaque(false);
		console.add(_buttonCommit);
		return console;
	}

	/**
	 * Carries the decision out; a refusal keeps it pending.
	 */
	public abstract void commit() throws UserVisibleException, UserCancelledException;

	/**
	 * Lets go of what the decision holds, once it is committed or discarded.
	 */
	public abstract void cleanup();

	/**
	 * @return whether this decision takes the place of the pending one
	 */
	public boolean wantsToReplace(DecisionVC otherDecision) {
		return false;
	}

	/**
	 * The title with a discard button, the body, and the console; committing or discarding ends
	 * the decision and runs onDone.
	 */
	public final JComponent buildView(Runnable onDone) {
		_onDone = onDone;
		JLabel title = D20LF.L.label(_title, SwingConstants.LEFT, D20LF.F.menu(14));
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(title, BorderLayout.CENTER);
		top.add(LAF.Button.miniX(new DiscardAction()), BorderLayout.EAST);
		JPanel view = new JPanel(new BorderLayout(0, 6));
		view.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), D20LF.Brdr.padded(6)));
		view.add(top, BorderLayout.NORTH);
		view.add(buildContent_Body(), BorderLayout.CENTER);
		view.add(buildContent_Console(), BorderLayout.SOUTH);
		return view;
	}

	private void pressedCommit() {
		try {
			commit();
			finish();
		} catch (UserCancelledException uce) {
			lg.info("Commit cancelled: " + _title);
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(_buttonCommit, uve.getMessage());
		}
	}

	/**
	 * Ends the decision without carrying it out.
	 */
	public final void discard() {
		finish();
	}

	private void finish() {
		cleanup();
		if (null != _onDone)
			_onDone.run();
	}

	/**
	 * Discards the decision.
	 */
	public class DiscardAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DiscardAction() {
			super("Discard");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			discard();
		}
	}
}
