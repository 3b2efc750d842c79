package com.calsatro.d20.dm.console;

import com.calsatro.d20.common.options.Console_AbstractOptions;

import javax.swing.Icon;

/**
 * A judge's console listed in the start menu with its icon, shown as a gump on the tabletop.
 */
public abstract class Console_Abstract_Game extends Console_AbstractOptions {
	@Override
	public abstract Icon defineStartMenuIcon();

	/**
	 * Redraws the console's content.
	 */
	public void refresh() {
		accessContent().revalidate();
		accessContent().repaint();
	}
}
