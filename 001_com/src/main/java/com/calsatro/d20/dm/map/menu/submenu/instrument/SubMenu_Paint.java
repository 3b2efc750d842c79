/*
 * Builds a Paint submenu for a painted cell. Its entry loads that cell's paint value into the
 * colour painter and brings up the painter's console.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

/**
 * The painted cell under the click: paint on with its colour.
 */
public class SubMenu_Paint extends MapMenu_Submenu {
	private final short _paint;

	public SubMenu_Paint(DM dm, Point at, short paint) {
		super(dm, at);
		_paint = paint;
	}

	@Override
	public void build() {
		menu = new JMenu("Paint");
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Paint with this Color") {
			@Override
			public void actionPerformed(ActionEvent e) {
				Console_ColorPainter console = abstractApp.accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class);
				// The painter takes the cell's paint value before its console is activated.
				console.assignPaint(_paint);
				console.activate();
			}
		}));
	}
}
