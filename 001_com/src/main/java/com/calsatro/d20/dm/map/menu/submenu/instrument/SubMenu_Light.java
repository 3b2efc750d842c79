/*
 * Builds a submenu for a clicked light. Its first entry puts the Fog of War tool in use in light
 * mode with its console. After a separator come the entries the light mode's popup offers for this
 * light.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

/**
 * The light under the click: the Fog of War tool on its lights, then the light's own items.
 */
public class SubMenu_Light extends MapMenu_Submenu {
	private final Light _light;

	public SubMenu_Light(DM dm, Point at, Light light) {
		super(dm, at);
		_light = light;
	}

	@Override
	public void build() {
		// The DM's own Fog of War tool is used, so this entry acts on the same tool as the other
		// Fog of War menus.
		MapInstrument_FogOfWar fow = ((DM) abstractApp).peekFowInstrument();
		menu = new JMenu("Light: " + _light.getName());
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Draw Tools: Fog of War") {
			@Override
			public void actionPerformed(ActionEvent e) {
				abstractApp.accessMapConsoleView().assignInstrument(fow);
				fow.setSideMode(fow.getLightMode());
				abstractApp.accessMenu().accessTools("Draw Tools").accessConsole(Console_FogOfWar.class).activate();
			}
		}));
		menu.addSeparator();
		// Entries are moved from the light mode's popup into this submenu; a Swing component has
		// only one parent, so each one leaves that popup when added here.
		for (Component item : fow.getLightMode().buildPopupMenu(_light).getComponents())
			menu.add(item);
	}
}
