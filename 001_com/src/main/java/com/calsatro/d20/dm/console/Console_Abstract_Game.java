package com.calsatro.d20.dm.console;

import com.calsatro.d20.common.console.Console_Abstract;

import javax.swing.JComponent;

/**
 * A tools console used in play: named, its content built once, and active while its tab is on top.
 */
public abstract class Console_Abstract_Game extends Console_Abstract {
	public abstract String getName();

	protected abstract JComponent buildContent_Initial();

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	protected final JComponent buildView() {
		return buildContent_Initial();
	}

	/**
	 * Its tool comes with the console, so asking for the tool activates the console.
	 */
	@Override
	public void demandInstrument() {
		activate();
	}

	@Override
	public void refresh() {
		if (isViewValid()) {
			getView().revalidate();
			getView().repaint();
		}
	}
}
