/*
 * Lays out header and content pairs on a grid bag, one row per header.
 */
package com.calsatro.d20.common.lf;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Rows of a header beside its content; headers take their width, contents the rest.
 */
public class LabeledPanel extends JPanel {
	public LabeledPanel(JComponent[] headers, JComponent[] contents, int gap) {
		super(new GridBagLayout());
		setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, gap, 2);
		// The header count sets the row count, so contents needs at least as many entries; any
		// extra contents are ignored. Each cell gets gap pixels below it and 2 to its right.
		for (int row = 0; row < headers.length; row++) {
			c.gridy = row;
			c.gridx = 0;
			c.weightx = 0;
			add(headers[row], c);
			c.gridx = 1;
			c.weightx = 1;
			add(contents[row], c);
		}
	}

	public static JComponent strut(int height) {
		return (JComponent) Box.createVerticalStrut(height);
	}
}
