/*
 * Builds a small borderless modal dialog around the subclass's content each time showWindow is
 * called, with OK and Cancel underneath. OK calls commit(). If commit() returns normally, the
 * dialog closes. If it throws UserVisibleException, the dialog stays open and shows the message.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A small editor that pops up under a component, with OK and Cancel; OK commits and closes unless
 * the commit is refused.
 */
public abstract class D20PopupGump {
	protected abstract JComponent buildContent();

	protected abstract void commit() throws UserVisibleException;

	public void showWindow(AbstractApp<?> app, JComponent anchor) {
		// The dialog is modal, so setVisible at the end blocks the caller until OK or Cancel
		// disposes the dialog.
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(anchor), JDialog.DEFAULT_MODALITY_TYPE);
		dialog.setUndecorated(true);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			try {
				commit();
				dialog.dispose();
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(dialog, uve.getMessage());
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(D20LF.Brdr.padded(6));
		content.add(buildContent(), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		// Packing first settles the dialog's size. The dialog is then placed just below the
		// anchor's bottom-left corner. When the anchor is not showing, it is centred on the screen
		// instead, since getLocationOnScreen needs a showing component.
		dialog.pack();
		if (anchor.isShowing()) {
			Point at = anchor.getLocationOnScreen();
			dialog.setLocation(at.x, at.y + anchor.getHeight());
		} else
			dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
}
