package com.calsatro.d20.common.lf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A see-through panel tinted black at the given alpha.
 */
public class D20TintPanel extends JPanel {
	private final Color _tint;

	public D20TintPanel(int alpha) {
		super(new BorderLayout());
		_tint = new Color(0, 0, 0, alpha);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(_tint);
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}
}
