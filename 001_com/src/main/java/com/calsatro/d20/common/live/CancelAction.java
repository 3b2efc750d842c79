package com.calsatro.d20.common.live;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Leaves the panel it is pressed on and goes back to the splash.
 */
public final class CancelAction extends AbstractAction {
	public CancelAction() {
		super("Cancel");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		LiveFrameWRP wrp = (LiveFrameWRP) SwingUtilities.getAncestorOfClass(LiveFrameWRP.class, (Component) e.getSource());
		wrp.assignPanel(new LivePanel_Splash());
	}
}
