/*
 * Puts two small stacked buttons to the right of a text field. The buttons never touch the field:
 * they only report a signed step to the D20TumblerListener, which makes the change.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A field with up and down buttons beside it; each press tells the listener the step, up or down.
 */
public class D20TextFieldWithTumbler extends JPanel {
	private static final long serialVersionUID = 1L;

	public D20TextFieldWithTumbler(JTextField field, int step, D20TumblerListener listener) {
		super(new BorderLayout(2, 0));
		setOpaque(false);
		JPanel buttons = new JPanel(new GridLayout(2, 1));
		buttons.setOpaque(false);
		buttons.add(button("\u25b2", step, listener));
		// The lower button reports the negated step, so a step of 5 sends 5 for up and -5 for
		// down.
		buttons.add(button("\u25bc", -step, listener));
		add(field, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
	}

	private static JButton button(String text, int delta, D20TumblerListener listener) {
		JButton button = LAF.Button.common(new AbstractAction(text) {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.recognizeTumble(delta);
			}
		});
		button.setMargin(new java.awt.Insets(0, 2, 0, 2));
		button.setFont(button.getFont().deriveFont(8f));
		// Not focusable, so pressing it leaves the keyboard focus in the field.
		button.setFocusable(false);
		return button;
	}
}
