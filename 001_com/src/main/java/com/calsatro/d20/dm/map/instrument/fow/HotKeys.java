package com.calsatro.d20.dm.map.instrument.fow;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The keys of the Fog of War tool.
 */
public final class HotKeys {
	private HotKeys() {
	}

	/**
	 * Switches the tool between its modes.
	 */
	public static final KeyStroke ksTOGGLE_MODE = KeyStroke.getKeyStroke(KeyEvent.VK_M, 0);
}
