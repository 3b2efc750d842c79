package com.calsatro.d20.common.lf;

import com.calsatro.lf.win.MGOKCancelReadyPanel;

/**
 * A dialog panel that only shows something: OK closes it.
 */
public abstract class D20OKReadyPanel extends MGOKCancelReadyPanel {
	@Override
	protected void recognizePressedOK() throws Exception {
		// nothing to take in
	}
}
