/*
 * Builds the map popup's Fog of War submenu, with one item per mode of the DM's Fog of War tool.
 * Choosing an item puts the tool in use on the map, switches it to that mode and brings up the Fog
 * of War console.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.d20.dm.map.instrument.fow.ModeBase;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

/**
 * "Fog of War": puts the Fog of War tool in use in one of its modes, with its console.
 */
public class MapMenu_FoW extends MapMenu_Submenu {
	public MapMenu_FoW(DM dm, Point at) {
		super(dm, at);
	}

	@Override
	public void build() {
		menu = new JMenu("Fog of War");
		// Both items act on the tool kept by the DM, so a mode chosen here is the same mode the M
		// key toggles.
		MapInstrument_FogOfWar fow = ((DM) abstractApp).peekFowInstrument();
		menu.add(D20LF.Mn.menuItem(new ModeAction("Lights", fow, fow.getLightMode())));
		menu.add(D20LF.Mn.menuItem(new ModeAction("View", fow, fow.getEasyMode())));
	}

	private final class ModeAction extends AbstractAction {
		private final MapInstrument_FogOfWar _fow;
		private final ModeBase _mode;

		ModeAction(String name, MapInstrument_FogOfWar fow, ModeBase mode) {
			super(name);
			_fow = fow;
			_mode = mode;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Three steps in order: make the tool the map's instrument, switch its mode, then
			// activate its console under Draw Tools.
			abstractApp.accessMapConsoleView().assignInstrument(_fow);
			_fow.setSideMode(_mode);
			abstractApp.accessMenu().accessTools("Draw Tools").accessConsole(Console_FogOfWar.class).activate();
		}
	}
}
