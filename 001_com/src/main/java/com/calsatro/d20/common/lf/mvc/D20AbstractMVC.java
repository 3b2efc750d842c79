package com.calsatro.d20.common.lf.mvc;

import javax.swing.JComponent;

/**
 * A model that builds its own view.
 */
public abstract class D20AbstractMVC {
	private JComponent _view;

	protected abstract JComponent buildContent_Initial();

	/**
	 * Builds the view anew and keeps it as the view.
	 */
	public final JComponent buildView() {
		_view = buildContent_Initial();
		return _view;
	}

	/**
	 * The view, built on the first call.
	 */
	public final JComponent getView() {
		if (null == _view)
			_view = buildContent_Initial();
		return _view;
	}
}
