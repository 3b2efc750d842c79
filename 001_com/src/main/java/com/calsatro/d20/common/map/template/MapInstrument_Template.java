package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrument_Abstract;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * The template tool: places templates on the map through the app's template commands.
 */
public class MapInstrument_Template extends MapInstrument_Abstract {
	private final AbstractApp<?> _app;
	private final MapTemplateCommands _commands;
	private boolean _silentPlacing;

	public MapInstrument_Template(AbstractApp<?> app, MapTemplateCommands commands) {
		_app = app;
		_commands = commands;
	}

	public MapTemplateCommands accessCommands() {
		return _commands;
	}

	public boolean isSilentPlacing() {
		return _silentPlacing;
	}

	/**
	 * @param silentPlacing whether templates are placed without telling the console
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

	@Override
	public String getName() {
		return "Template";
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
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
