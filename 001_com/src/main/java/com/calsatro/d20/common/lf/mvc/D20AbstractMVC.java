package com.calsatro.d20.common.lf.mvc;

import javax.swing.JComponent;

/**
 * A model that builds its own view.
 */
public abstract class D20AbstractMVC {
	protected abstract JComponent buildContent_Initial();
}
