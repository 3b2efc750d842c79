/*
 * Wraps a subclass panel in a dialog with OK and Cancel buttons. The settings for focus,
 * decoration, resizing and modality take effect only if made before showDialog, because they are
 * read while it builds the dialog. An exception from recognizePressedOK shows an error and leaves
 * the dialog open. Cancel and the window's own close just dispose the dialog.
 */
package com.calsatro.lf.win;

import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.SwingSafe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel shown as a modal dialog with OK and Cancel. OK calls recognizePressedOK; the dialog closes
 * when that returns, unless it halted recognition, in which case resumeOKRecognition closes it.
 */
public abstract class MGOKCancelReadyPanel extends JPanel {
	private final Action _ok = new AbstractAction("OK") {
		@Override
		public void actionPerformed(ActionEvent e) {
			pressedOK();
		}
	};

	private JDialog _dialog;
	private JComponent _initialFocus;
	private boolean _hovering = false;
	private boolean _halted = false;
	/**
	 * Starts true and only closeOK clears it, so every close except an accepted OK reads as
	 * cancelled.
	 */
	private boolean _cancelled = true;
	private boolean _resizable = true;
	private boolean _modal = true;

	public abstract String getTitle();

	protected abstract void recognizePressedOK() throws Exception;

	protected final void setInitialFocusComponent(JComponent component) {
		_initialFocus = component;
	}

	/**
	 * A hovering dialog has no window decoration.
	 */
	protected final void setHovering(boolean hovering) {
		_hovering = hovering;
	}

	public final void setResizable(boolean resizable) {
		_resizable = resizable;
	}

	/**
	 * A modal dialog (the default) keeps its showDialog caller waiting until it closes.
	 */
	public final void setModal(boolean modal) {
		_modal = modal;
	}

	public final void setEnabled_OK(boolean enabled) {
		SwingSafe.runSafe(() -> _ok.setEnabled(enabled));
	}

	protected final void haltOKRecognition() {
		_halted = true;
	}

	protected final void resumeOKRecognition() {
		_halted = false;
		SwingSafe.runSafe(this::closeOK);
	}

	public final boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * The dialog's content: this panel over the OK and Cancel buttons.
	 */
	protected Component buildEnhancedWindowContent() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setOpaque(false);
		JButton ok = new JButton(_ok);
		buttons.add(ok);
		buttons.add(new JButton(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				_dialog.dispose();
			}
		}));
		JPanel content = new JPanel(new BorderLayout());
		content.setBackground(Color.DARK_GRAY);
		content.add(this, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		content.setBorder(D20LF.Brdr.padded(4));
		return content;
	}

	public final void showDialog(Component parent) {
		Window owner = null == parent ? null : SwingUtilities.getWindowAncestor(parent);
		// With the default modality the dialog is application-modal, so setVisible(true) below
		// does not return until the dialog is disposed.
		_dialog = new JDialog(owner, getTitle(), _modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
		_dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		_dialog.setUndecorated(_hovering);
		_dialog.setResizable(_resizable);
		_dialog.setContentPane((java.awt.Container) buildEnhancedWindowContent());
		_dialog.getRootPane().setDefaultButton(null);
		_dialog.pack();
		_dialog.setLocationRelativeTo(parent);
		if (null != _initialFocus)
			SwingUtilities.invokeLater(_initialFocus::requestFocusInWindow);
		_dialog.setVisible(true);
	}

	private void pressedOK() {
		try {
			recognizePressedOK();
			// If the subclass called haltOKRecognition, the dialog stays open and isCancelled
			// stays true until resumeOKRecognition clears the flag and closes it.
			if (!_halted)
				closeOK();
		} catch (Exception e) {
			D20LF.Dlg.showError(this, e);
		}
	}

	private void closeOK() {
		_cancelled = false;
		_dialog.dispose();
	}
}
