package com.calsatro.d20.common.lf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A see-through panel tinted black at the given alpha, or a swatch of a colour.
 */
public class D20TintPanel extends JPanel {
	private Color _tint;

	public D20TintPanel(int alpha) {
		super(new BorderLayout());
		_tint = new Color(0, 0, 0, alpha);
		setOpaque(false);
	}

	public D20TintPanel(Color color) {
		super(new BorderLayout());
		_tint = color;
		setOpaque(false);
		setPreferredSize(new java.awt.Dimension(24, 16));
	}

	/**
	 * A grey swatch until a colour is assigned.
	 */
	public D20TintPanel() {
		this(Color.GRAY);
	}

	/**
	 * @param alpha 0 (clear) to 255 (solid)
	 */
	public void assignColor(Color color, int alpha) {
		_tint = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(_tint);
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}
}
