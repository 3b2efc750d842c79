// Stand-in for the outside helper library com.sengent: a KeyAdapter that turns key presses into named hooks.
package com.sengent.jadvanced.event;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Delete and Backspace call pressedDelete; override the hook to react.
 */
public class KeyPressedAdapter extends KeyAdapter {
	@Override
	public void keyPressed(KeyEvent ke) {
		switch (ke.getKeyCode()) {
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
				pressedDelete();
				break;
			default:
				break;
		}
	}

	public void pressedDelete() {
	}
}
