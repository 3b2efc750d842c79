/*
 * Builds the map popup's Paint submenu. One item brings up the floor painter with its instrument
 * in use. A check box reads and writes the saved paintCellsAbove preference.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * "Paint": opens the floor painter, and chooses the floor layer it paints.
 */
public class MapMenu_Paint extends MapMenu_Submenu {
	public MapMenu_Paint(DM dm, Point at) {
		super(dm, at);
	}

	@Override
	public void build() {
		menu = new JMenu("Paint");
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Draw Tools: Paint") {
			@Override
			public void actionPerformed(ActionEvent e) {
				Console_ColorPainter console = abstractApp.accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class);
				// The painter's instrument is demanded before its console is activated.
				console.demandInstrument();
				console.activate();
			}
		}));
		// The box starts from the stored value, so it reflects the setting each time the menu is
		// built.
		JCheckBoxMenuItem above = new JCheckBoxMenuItem("Paint Cells Above the Grid", abstractApp.accessPreferences().accessBoolean("paintCellsAbove"));
		above.addActionListener(e -> {
			// Each toggle is stored and the preferences saved at once, so the choice persists
			// without another save.
			abstractApp.accessPreferences().assignBoolean("paintCellsAbove", above.isSelected());
			abstractApp.savePreferences();
		});
		menu.add(above);
	}
}
