package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;

import java.awt.Point;

import javax.swing.JMenu;

/**
 * A submenu of a map popup, for the pixel clicked. It is built when first asked for, so a
 * subclass may set its own fields first.
 */
public abstract class MapMenu_Submenu {
	protected final AbstractApp abstractApp;
	protected final Point point;
	protected JMenu menu;

	protected MapMenu_Submenu(AbstractApp abstractApp, Point point) {
		this.abstractApp = abstractApp;
		this.point = point;
	}

	/**
	 * Fills menu.
	 */
	public abstract void build();

	public JMenu getMenu() {
		if (null == menu)
			build();
		return menu;
	}
}
