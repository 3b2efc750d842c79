/*
 * Routes the Fog of War tool's mouse, drawing, key and drop bar to whichever of its two modes is
 * in use. setSideMode swaps the mode: it exits the old one, shows the new one's console in one
 * shared panel, enters the new mode and refreshes the drop bar. The constructor binds the M key on
 * the map view and starts in the light mode. Each mode's console is built once and then reused.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Message;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The judge's Fog of War tool: its light mode edits the lights, its view mode shows the fog; each
 * mode gets the mouse and shows its own console.
 */
public final class MapInstrument_FogOfWar extends MapInstrument_Default<DMMapModel> {
	final DM _dm;
	private final LightMode _lightMode;
	private final EasyMode _easyMode;
	/**
	 * Keyed by identity; a mode's console is built on its first use and cached for later switches.
	 */
	private final IdentityHashMap<ModeBase, JComponent> _consoles = new IdentityHashMap<>();
	/**
	 * A single panel whose only child is swapped for the current mode's console.
	 */
	private final JPanel _console = new JPanel(new BorderLayout());
	private ModeBase _mode;
	/**
	 * Set only when the drop bar is built; until then updateDropBar does nothing.
	 */
	private MapInstrumentDropBar_Message _bar;

	public MapInstrument_FogOfWar(DM dm) {
		super(dm.accessMapViewNative());
		_dm = dm;
		_lightMode = new LightMode(this);
		_easyMode = new EasyMode(this);
		GenericMapView<DMMapModel> view = accessMapView();
		// The binding lives on the shared map view, so the action first checks that this tool is
		// the instrument in use before passing the key to the mode.
		view.getInputMap().put(HotKeys.ksTOGGLE_MODE, "fowToggleMode");
		view.getActionMap().put("fowToggleMode", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (dm.accessMapConsoleView().accessInstrument() == MapInstrument_FogOfWar.this)
					_mode.action(HotKeys.ksTOGGLE_MODE);
			}
		});
		// _mode is still null here, so no exit runs; the light console is built and shown.
		setSideMode(_lightMode);
	}

	public LightMode getLightMode() {
		return _lightMode;
	}

	public ModeBase getEasyMode() {
		return _easyMode;
	}

	/**
	 * @return the panel showing the console of the mode in use
	 */
	public JComponent accessConsoleView() {
		return _console;
	}

	/**
	 * Puts the mode in use, with its console.
	 */
	public void setSideMode(ModeBase mode) {
		if (null != _mode)
			_mode.exit();
		_mode = mode;
		// Clearing first keeps exactly one console in the panel.
		_console.removeAll();
		_console.add(_consoles.computeIfAbsent(mode, ModeBase::buildConsole), BorderLayout.CENTER);
		// Swing needs revalidate and repaint after the child changes, or the old console can stay
		// on screen.
		_console.revalidate();
		_console.repaint();
		// enter runs after _mode is set, so anything it triggers already sees the new mode.
		mode.enter();
		accessMapView().refreshInstrumentDropBar();
	}

	@Override
	public String getName() {
		return "Fog of War";
	}

	@Override
	public Console_Abstract accessLinkedConsole() {
		return _dm.accessMenu().accessTools("Draw Tools").accessConsole(Console_FogOfWar.class);
	}

	@Override
	public boolean cancel() {
		// Always reports success, with no cleanup and no change of mode.
		return true;
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		// Draws only what the mode draws; the default instrument's drawing is not called.
		_mode.draw(g2);
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		_mode.leftPress(me);
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		_mode.leftRelease(me);
	}

	@Override
	protected void mouseDraggedLogic(MouseEvent me) {
		// Right drags go only to the default handler; left drags reach the mode first and then the
		// default handler.
		if (!javax.swing.SwingUtilities.isRightMouseButton(me))
			_mode.mouseDrag(me);
		super.mouseDraggedLogic(me);
	}

	/**
	 * A right click goes to the mode instead of opening the map menu.
	 */
	@Override
	protected void launchPopup(MouseEvent me) {
		_mode.rightRelease(me);
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar() {
		// Keeps the bar so that updateDropBar can set its text later.
		return _bar = new MapInstrumentDropBar_Message(this, true);
	}

	@Override
	public void updateDropBar() {
		// Asks the current mode for its text each time, so the bar follows mode changes.
		if (null != _bar)
			_bar.assignMessage(_mode.buildDropbarMessage());
	}
}
