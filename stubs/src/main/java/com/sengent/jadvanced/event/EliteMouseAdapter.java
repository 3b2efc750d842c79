// Stand-in for the outside helper library com.sengent: a MouseAdapter with a hook for left-button presses.
package com.sengent.jadvanced.event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class EliteMouseAdapter extends MouseAdapter {
	@Override
	public void mousePressed(MouseEvent me) {
		if (SwingUtilities.isLeftMouseButton(me))
			leftPressed(me);
	}

	protected void leftPressed(MouseEvent me) {
	}
}
