package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field with an OK button beside it that runs the action.
 */
public class D20TextFieldWithOK extends JPanel {
	public D20TextFieldWithOK(JTextField field, Action ok) {
		super(new BorderLayout(2, 0));
		setOpaque(false);
		ok.putValue(Action.NAME, "OK");
		add(field, BorderLayout.CENTER);
		add(LAF.Button.common(ok), BorderLayout.EAST);
	}
}
