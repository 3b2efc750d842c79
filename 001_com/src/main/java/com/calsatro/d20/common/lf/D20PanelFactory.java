package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Panels that pair a component with its caption.
 */
public final class D20PanelFactory {
	private D20PanelFactory() {
	}

	/**
	 * The caption centred over the component.
	 */
	public static JPanel labeledAbove(JComponent comp, String caption) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(D20LF.L.label(caption, SwingConstants.CENTER, D20LF.F.menu(12)), BorderLayout.NORTH);
		panel.add(comp, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The caption in a coloured box at the left of the component, on white.
	 *
	 * @param font the caption's font, or null for the usual one
	 * @param border the panel's border, or null for none
	 */
	public static JPanel labeledLeftColorBox_WhiteBackground(JComponent comp, String caption, Font font, Border border, Color foreground, Color background) {
		JLabel box = D20LF.L.shadedBox(caption, foreground, background);
		if (null != font)
			box.setFont(font);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		if (null != border)
			panel.setBorder(border);
		panel.add(box, BorderLayout.WEST);
		panel.add(comp, BorderLayout.CENTER);
		return panel;
	}
}
