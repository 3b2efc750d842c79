package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A card the judge works through: its centre, its commands (OK among them) and what OK commits.
 * The card closes once committed, or when dismissed, and is obsolete from then on.
 */
public abstract class ActionCard {
	private static final Logger lg = Logger.getLogger(ActionCard.class);

	private final JButton _ok = new JButton(new AbstractAction("OK") {
		@Override
		public void actionPerformed(ActionEvent e) {
			pressedOK();
		}
	});
	private ActionCardView _view;
	private volatile boolean _obsolete;

	public final JButton accessOK() {
		return _ok;
	}

	public final ActionCardView accessView() {
		return _view;
	}

	public final boolean isObsolete() {
		return _obsolete;
	}

	public abstract String defineTitle();

	protected abstract JComponent buildCenter();

	protected abstract JComponent[] buildCommands();

	protected abstract void commit() throws UserVisibleException, UserCancelledException;

	/**
	 * @return what gets the focus when the card opens, or null
	 */
	protected JComponent declareComponentToRequestFocus() {
		return null;
	}

	/**
	 * Runs once the card is shown.
	 */
	protected void onPostBuildContent() {
	}

	/**
	 * Builds the card and shows it over the window.
	 */
	public final void show(Window owner) {
		JPanel commands = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JComponent command : buildCommands())
			commands.add(command);
		JPanel content = new JPanel(new BorderLayout(0, 4));
		content.setBorder(D20LF.Brdr.padded(6));
		content.add(buildCenter(), BorderLayout.CENTER);
		content.add(commands, BorderLayout.SOUTH);
		JDialog window = new JDialog(owner, defineTitle());
		window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		_view = new ActionCardView(new BlockerView(content), window);
		window.setContentPane(_view.blocker());
		window.getRootPane().setDefaultButton(_ok);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				_obsolete = true;
			}
		});
		window.pack();
		window.setLocationRelativeTo(owner);
		window.setVisible(true);
		JComponent focus = declareComponentToRequestFocus();
		if (null != focus)
			focus.requestFocusInWindow();
		onPostBuildContent();
	}

	private void pressedOK() {
		if (_obsolete)
			return;
		try {
			commit();
			_view.close();
		} catch (UserCancelledException uce) {
			_view.close();
		} catch (UserVisibleException uve) {
			lg.info("Card not committed: " + uve.getMessage());
			D20LF.Dlg.showError(_view.blocker(), uve.getMessage());
		}
	}
}
