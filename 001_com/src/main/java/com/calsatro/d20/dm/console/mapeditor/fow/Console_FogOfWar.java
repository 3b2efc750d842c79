package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.dm.DM;

import javax.swing.JComponent;

/**
 * The "Fog of War" tab of the judge's Draw Tools: the console of the Fog of War tool's mode.
 */
public final class Console_FogOfWar extends Console_Abstract {
	private final DM _dm;

	public Console_FogOfWar(DM dm) {
		_dm = dm;
	}

	@Override
	public String getTitle() {
		return "Fog of War";
	}

	@Override
	protected JComponent buildView() {
		return _dm.peekFowInstrument().accessConsoleView();
	}

	@Override
	public void demandInstrument() {
		_dm.accessMapConsoleView().assignInstrument(_dm.peekFowInstrument());
	}

	@Override
	public void refresh() {
		_dm.peekFowInstrument().getLightMode().refresh();
	}
}
