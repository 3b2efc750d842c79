package com.calsatro.d20.common.event;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Consumes the key events of the component it listens to, so they do not reach the tabletop's keys.
 */
public class KeyKiller implements KeyListener {
	@Override
	public void keyTyped(KeyEvent e) {
		e.consume();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		e.consume();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		e.consume();
	}
}
