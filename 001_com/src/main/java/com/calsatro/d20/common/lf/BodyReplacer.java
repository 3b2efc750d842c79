package com.calsatro.d20.common.lf;

import javax.swing.JComponent;

/**
 * What can be shown as a decision's body.
 */
public interface BodyReplacer {
	JComponent provideContent();
}
