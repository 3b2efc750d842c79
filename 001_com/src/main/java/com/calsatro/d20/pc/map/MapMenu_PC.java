package com.calsatro.d20.pc.map;

import com.calsatro.d20.dm.map.menu.MapMenu_Common;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_MapPing;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_PlaceTemplate;
import com.calsatro.d20.pc.PC;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * The player's map menu: the marker and template under the click, then Ping and Place Template.
 */
public class MapMenu_PC extends MapMenu_Common {
	public MapMenu_PC(Point point, PC pc) {
		super(point, pc);
	}

	@Override
	protected void build() {
		menu = new JPopupMenu();
		if (null != cell) {
			detectUnderClick();
			buildInstrumentMenu();
		}
		if (0 != menu.getComponentCount())
			menu.addSeparator();
		menu.add(new MapMenu_MapPing(accessApp(), point).getMenu());
		menu.add(new MapMenu_PlaceTemplate(accessApp(), point).getMenu());
	}
}
