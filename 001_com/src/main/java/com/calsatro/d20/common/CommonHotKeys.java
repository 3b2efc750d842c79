package com.calsatro.d20.common;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The keys both the judge and players use.
 */
public final class CommonHotKeys {
	private CommonHotKeys() {
	}

	public static final class Creature {
		public static final KeyStroke EDIT_OR_VIEW = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
	}
}
