package com.calsatro.d20.common.console;

import com.calsatro.d20.common.library.FixedTabGump;

import javax.swing.JComponent;

/**
 * A tab of a tools gump: its view is built on first use, and it may put a map tool in use.
 */
public abstract class Console_Abstract {
	private JComponent _view;
	private FixedTabGump _gump;

	/**
	 * @return the tab's title
	 */
	public abstract String getTitle();

	protected abstract JComponent buildView();

	public final JComponent getView() {
		if (null == _view)
			_view = buildView();
		return _view;
	}

	/**
	 * @return whether the view has been built
	 */
	public final boolean isViewValid() {
		return null != _view;
	}

	public final void assignGump(FixedTabGump gump) {
		_gump = gump;
	}

	/**
	 * The console comes on top: shows the gump with its tab.
	 */
	public void activate() {
		if (null != _gump)
			_gump.showConsole(this);
	}

	/**
	 * Another tab has come on top.
	 */
	public void deactivate() {
	}

	/**
	 * Puts the console's map tool in use.
	 */
	public abstract void demandInstrument();

	/**
	 * Shows the current state again.
	 */
	public abstract void refresh();
}
