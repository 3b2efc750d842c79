package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrument_Abstract;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * The template tool: its shape follows the mouse and places a template through the app's
 * template commands; then the tool is put down.
 */
public class MapInstrument_Template extends MapInstrument_Abstract {
	private final AbstractApp<?> _app;
	private final MapTemplateCommands _commands;
	private TemplateMode_Abstract _mode;
	private boolean _silentPlacing;
	private final JLabel _message = new JLabel();

	public MapInstrument_Template(AbstractApp<?> app, MapTemplateCommands commands) {
		_app = app;
		_commands = commands;
	}

	/**
	 * Takes the shape to place and puts the tool in use.
	 */
	public void assignMode(TemplateMode_Abstract mode) {
		_mode = mode;
		_app.accessMapConsoleView().assignInstrument(this);
	}

	public MapTemplateCommands accessCommands() {
		return _commands;
	}

	public boolean isSilentPlacing() {
		return _silentPlacing;
	}

	/**
	 * @param silentPlacing whether placed templates leave the template console as it is
	 */
	public void setSilentPlacing(boolean silentPlacing) {
		_silentPlacing = silentPlacing;
	}

	public GenericMapView<?> accessMapView() {
		return _app.accessMapView();
	}

	/**
	 * @return the template of the shown map that covers the cell, or null
	 */
	public static MapTemplate findTemplateInCells(Point cell, GenericMapView<?> view) {
		if (null == cell || !view.hasMap())
			return null;
		Point2D at = new Point2D.Double(cell.x, cell.y);
		for (MapTemplate template : view.accessMap().getTemplates())
			if (template.accessCells().contains(at))
				return template;
		return null;
	}

	/**
	 * @return Delete, when the user may act on the template
	 */
	public JPopupMenu buildPopupMenu(MapTemplate template, GenericMapView<?> view) {
		JPopupMenu menu = D20LF.Mn.popup();
		if (_commands.isActionable(template))
			menu.add(D20LF.Mn.menuItem(new AbstractAction("Delete") {
				@Override
				public void actionPerformed(ActionEvent e) {
					_commands.deleteTemplate(template);
					view.repaint();
				}
			}));
		return menu;
	}

	@Override
	public String getName() {
		return "Template";
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar() {
		MapInstrumentDropBar_Abstract bar = new MapInstrumentDropBar_Abstract() {
			private static final long serialVersionUID = 1L;
		};
		_message.setForeground(java.awt.Color.WHITE);
		bar.add(_message, BorderLayout.CENTER);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> cancel());
		bar.add(cancel, BorderLayout.EAST);
		updateDropBar();
		return bar;
	}

	@Override
	public void updateDropBar() {
		_message.setText(null == _mode ? "Choose a template in the Game Tools" : _mode.formatDropBarMessage());
	}

	@Override
	public void leftPressed(MouseEvent me) {
		if (null != _mode)
			_mode.pressed(me);
	}

	@Override
	public void leftReleased(MouseEvent me) {
		if (null != _mode)
			_mode.released(me);
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		if (null != _mode)
			_mode.moved(me);
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		if (null != _mode)
			_mode.dragged(me);
	}

	/**
	 * A right click puts the tool down.
	 */
	@Override
	public void rightReleased(MouseEvent me) {
		cancel();
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		if (null != _mode)
			_mode.draw(g2, mapView);
	}

	/**
	 * Puts the tool down.
	 */
	@Override
	public boolean cancel() {
		_app.accessMapConsoleView().dismissCurrentInstrument(this);
		return false;
	}
}
