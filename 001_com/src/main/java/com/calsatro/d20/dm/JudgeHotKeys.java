/*
 * Gathers the key strokes of the judge's creature actions into shared constants. The outer class
 * cannot be instantiated, and the nested holder groups the creature keys.
 */
package com.calsatro.d20.dm;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The keys of the judge's creature menu.
 */
public final class JudgeHotKeys {
	private JudgeHotKeys() {
	}

	public static final class Creature {
		public static final KeyStroke STATUS = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		public static final KeyStroke DAMAGE = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
		public static final KeyStroke HEAL = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
		public static final KeyStroke CLONE = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
		/**
		 * A modifier mask of 0 means Delete alone triggers it, with no Ctrl or Shift held.
		 */
		public static final KeyStroke DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
	}
}
