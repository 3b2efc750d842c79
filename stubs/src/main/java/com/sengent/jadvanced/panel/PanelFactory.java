// Stand-in for the outside helper library com.sengent: builders for clear (non-opaque) panels and size fixing.
package com.sengent.jadvanced.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class PanelFactory {
	private PanelFactory() {
	}

	public static JPanel newClearPanel() {
		return newClearPanel(new BorderLayout());
	}

	public static JPanel newClearPanel(LayoutManager layout) {
		JPanel panel = new JPanel(layout);
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * first takes the room, second sits at its preferred width on the right.
	 */
	public static JPanel newClearPairPanel(JComponent first, JComponent second) {
		JPanel panel = newClearPanel(new BorderLayout(4, 0));
		panel.add(first, BorderLayout.CENTER);
		panel.add(second, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Keeps c at its preferred height against the top edge, however tall the panel gets.
	 */
	public static JPanel newHuggingPanelN(JComponent c) {
		JPanel panel = newClearPanel();
		panel.add(c, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Keeps c at its preferred width against the left edge, however wide the panel gets.
	 */
	public static JPanel newHuggingPanelW(JComponent c) {
		JPanel panel = newClearPanel();
		panel.add(c, BorderLayout.WEST);
		return panel;
	}

	/**
	 * c at its preferred width, centred left to right and stretched top to bottom.
	 */
	public static JPanel newFloatingPanelH(JComponent c) {
		return floating(c, GridBagConstraints.VERTICAL);
	}

	/**
	 * c at its preferred height, centred top to bottom and stretched left to right.
	 */
	public static JPanel newFloatingPanelV(JComponent c) {
		return floating(c, GridBagConstraints.HORIZONTAL);
	}

	private static JPanel floating(JComponent c, int fill) {
		JPanel panel = newClearPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = fill;
		panel.add(c, gbc);
		return panel;
	}

	/**
	 * Pins the minimum, preferred and maximum widths of c; heights are kept.
	 */
	public static void fixWidth(JComponent c, int width) {
		c.setMinimumSize(new Dimension(width, c.getMinimumSize().height));
		c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
		c.setMaximumSize(new Dimension(width, c.getMaximumSize().height));
	}

	/**
	 * Pins the minimum, preferred and maximum heights of c; widths are kept.
	 */
	public static void fixHeight(JComponent c, int height) {
		c.setMinimumSize(new Dimension(c.getMinimumSize().width, height));
		c.setPreferredSize(new Dimension(c.getPreferredSize().width, height));
		c.setMaximumSize(new Dimension(c.getMaximumSize().width, height));
	}

	/**
	 * Fixes the width of target to the preferred width of reference.
	 */
	public static void matchWidth(JComponent target, JComponent reference) {
		fixWidth(target, reference.getPreferredSize().width);
	}

	/**
	 * Gives every component the minimum, preferred and maximum sizes of the first one.
	 */
	public static void matchSize(JComponent[] components) {
		if (components.length == 0)
			return;
		JComponent first = components[0];
		for (int i = 1; i < components.length; i++) {
			components[i].setMinimumSize(first.getMinimumSize());
			components[i].setPreferredSize(first.getPreferredSize());
			components[i].setMaximumSize(first.getMaximumSize());
		}
	}

	/**
	 * The first component inside container (depth first, container excluded) that is of the given
	 * type, or null when there is none.
	 */
	public static Component fetchFromWithin(Container container, Class<?> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Container) {
				Component found = fetchFromWithin((Container) child, type);
				if (null != found)
					return found;
			}
		}
		return null;
	}
}
