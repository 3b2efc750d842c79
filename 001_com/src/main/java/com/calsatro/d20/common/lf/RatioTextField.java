package com.calsatro.d20.common.lf;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Two fields read as a current value over a maximum: "current / maximum".
 */
public class RatioTextField extends JPanel {
	private static final long serialVersionUID = 1L;

	public RatioTextField(JTextField current, JTextField maximum) {
		super(new FlowLayout(FlowLayout.CENTER, 2, 0));
		setOpaque(false);
		add(current);
		add(new JLabel("/"));
		add(maximum);
	}
}
