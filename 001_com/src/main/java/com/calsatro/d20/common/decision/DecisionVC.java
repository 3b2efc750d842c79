package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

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
public abstract class DecisionVC implements BodyReplacer {
	private static final Logger lg = Logger.getLogger(DecisionVC.class);

	private final String _title;
	protected final JButton _buttonCommit = LAF.Button.common(new AbstractAction("Commit") {
		@Override
		public void actionPerformed(ActionEvent e) {
			pressedCommit();
		}
	});
	private Runnable _onDone;
	private final List<DecisionVCSubBody> _subBodies = new ArrayList<>();
	private final JPanel _bodyHolder = new JPanel(new BorderLayout());
	private JComponent _body;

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
	 * Undoes what the decision started, when it is discarded; then it ends.
	 */
	public void discard() {
	}

	/**
	 * Readies the decision before its view is built.
	 */
	public void initialize() {
	}

	/**
	 * @return the body the view shows
	 */
	@Override
	public JComponent provideContent() {
		return buildContent_Body();
	}

	/**
	 * Shows what its collapsed views show anew, after the decision's data changed.
	 */
	public void update() {
	}

	final void addSubBody(DecisionVCSubBody subBody) {
		_subBodies.add(subBody);
	}

	/**
	 * Shows the content in place of the body until restoreBody.
	 */
	public void substituteBody(BodyReplacer content) {
		showBody(content.provideContent());
	}

	public void restoreBody() {
		showBody(_body);
	}

	private void showBody(JComponent body) {
		_bodyHolder.removeAll();
		_bodyHolder.add(body, BorderLayout.CENTER);
		_bodyHolder.revalidate();
		_bodyHolder.repaint();
		java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(_bodyHolder);
		if (null != window)
			window.pack();
	}

	public void setEnabledCommitButton(boolean enabled) {
		_buttonCommit.setEnabled(enabled);
	}

	/**
	 * Commits as the Commit button does.
	 */
	public final void doClick_Commit() {
		pressedCommit();
	}

	/**
	 * Discards as the discard button does.
	 */
	public final void doClick_Discard() {
		discard();
		finish();
	}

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
		initialize();
		JLabel title = D20LF.L.label(_title, SwingConstants.LEFT, D20LF.F.menu(14));
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.add(title, BorderLayout.CENTER);
		top.add(LAF.Button.miniX(new DiscardAction()), BorderLayout.EAST);
		JPanel view = new JPanel(new BorderLayout(0, 6));
		view.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), D20LF.Brdr.padded(6)));
		view.add(top, BorderLayout.NORTH);
		_bodyHolder.setOpaque(false);
		_body = provideContent();
		_bodyHolder.add(_body, BorderLayout.CENTER);
		view.add(_bodyHolder, BorderLayout.CENTER);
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

	private void finish() {
		cleanup();
		for (DecisionVCSubBody subBody : _subBodies)
			subBody.cleanup();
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
			doClick_Discard();
		}
	}
}
