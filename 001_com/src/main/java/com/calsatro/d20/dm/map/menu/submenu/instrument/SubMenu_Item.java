/*
 * Builds a submenu titled with the clicked item's name, whose one entry removes that item from the
 * current map.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

/**
 * The item under the click: take it off the map.
 */
public class SubMenu_Item extends MapMenu_Submenu {
	private final ItemInPlay _item;

	public SubMenu_Item(DM dm, Point at, ItemInPlay item) {
		super(dm, at);
		_item = item;
	}

	@Override
	public void build() {
		menu = new JMenu("Item: " + _item.getName());
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Remove from Map") {
			@Override
			public void actionPerformed(ActionEvent e) {
				DM dm = (DM) abstractApp;
				DMMapModel map = dm.accessMaps().accessCurrentMap();
				// The view is repainted and the change sent only when the item was really on the
				// current map; a missing map or an item already gone does nothing.
				if (null != map && map.getItems().remove(_item)) {
					dm.accessMapView().repaint();
					dm.sendGameAndMap(null);
				}
			}
		}));
	}
}
