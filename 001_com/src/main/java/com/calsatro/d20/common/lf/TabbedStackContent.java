package com.calsatro.d20.common.lf;

import javax.swing.JComponent;

/**
 * One tab of a console: named, its content built on first use.
 */
public abstract class TabbedStackContent {
	private JComponent _content;

	public abstract String getName();

	protected abstract JComponent buildContent();

	public final JComponent accessContent() {
		if (null == _content)
			_content = buildContent();
		return _content;
	}
}
