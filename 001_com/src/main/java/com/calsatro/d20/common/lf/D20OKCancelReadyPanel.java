/*
 * Base for panels shown in a modal OK/Cancel dialog. showDialog puts the panel above a
 * right-aligned button row and blocks until the dialog closes. isCancelled then tells whether OK
 * completed without an exception.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Content for a modal dialog with OK and Cancel: OK runs recognizePressedOK, and a failure there
 * is shown and keeps the dialog open.
 */
public abstract class D20OKCancelReadyPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts true, so Cancel or the window's close box both report cancelled. Only a
	 * recognizePressedOK that returns normally clears it.
	 */
	private boolean _cancelled = true;
	private JComponent _initialFocus;

	protected abstract void recognizePressedOK() throws Exception;

	public abstract String getTitle();

	protected void setInitialFocusComponent(JComponent c) {
		_initialFocus = c;
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * Shows this in a modal dialog over the parent and returns when it closes.
	 */
	public void showDialog(Component parent) {
		// A null parent gives a dialog with no owner.
		Window owner = null == parent ? null : SwingUtilities.getWindowAncestor(parent);
		JDialog dialog = new JDialog(owner, getTitle(), JDialog.DEFAULT_MODALITY_TYPE);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			try {
				recognizePressedOK();
				// This is reached only after recognizePressedOK returns. An exception skips it and
				// the dispose, shows its message and leaves the dialog open.
				_cancelled = false;
				dialog.dispose();
			} catch (Exception ex) {
				D20LF.Dlg.showError(dialog, ex.getMessage());
			}
		});
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout());
		content.add(this, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		// Pressing Enter in the dialog triggers OK.
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		if (null != _initialFocus)
			SwingUtilities.invokeLater(_initialFocus::requestFocusInWindow);
		dialog.setVisible(true);
	}
}
