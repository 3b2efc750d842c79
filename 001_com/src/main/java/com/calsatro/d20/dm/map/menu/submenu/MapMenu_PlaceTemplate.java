/*
 * Builds a "Place Template" submenu with one nested menu for each template mode from 0 to 3, each
 * listing the same preset sizes. Choosing a size creates a MapTemplate coloured from the
 * preferences and sets its name, mode and vector through setMode(). Its origin goes on the vertex
 * resolved from the click, and it is handed to a new MapInstrument_Template, whose mode handler
 * runInstrument() picks from the template's mode.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.console.ValueWithUnit;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.TemplateMode_Abstract;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_PlaceTemplate extends MapMenu_Submenu {

	public MapMenu_PlaceTemplate(AbstractApp abstractApp, Point at) {
		super(abstractApp, at);
	}

	private void init(final AbstractApp abstractApp) {
		try {
			// One size list is shared by all four modes; any exception is printed and swallowed,
			// leaving preDefined as it was.
			final List<ValueWithUnit> sizes = Arrays.asList(Console_MapTemplate.getValueWithUnits(abstractApp, 12));

			// Add defaults
			this.preDefined = new HashMap<Integer, List<ValueWithUnit>>();
			for (int i = 0; i < 4; i++)
				this.preDefined.put(i, sizes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void build() {
		init(this.abstractApp);

		this.menu = new JMenu("Place Template");

		for (Map.Entry<Integer, List<ValueWithUnit>> entry : this.preDefined.entrySet()) {
			// The map key is the mode number and also indexes MapTemplate.Modes.NAMES for the
			// submenu title.
			JMenu sub = new JMenu(MapTemplate.Modes.NAMES[entry.getKey()]);
			for (ValueWithUnit vwu : entry.getValue()) {
				sub.add(D20LF.Mn.menuItem(new CreatePresetAction(this.point, entry.getKey(), vwu)));
			}
			this.menu.add(sub);
		}
	}

	/**
	 * Converts the size to squares and derives the vector: modes 0, 1 and 3 point along x only,
	 * while modes 2, 4 and 5 are square. For example, 4 squares gives (4, 0) for mode 0 and (4, 4)
	 * for mode 2. With y null, as every call here passes, the name is the size plus the mode name
	 * and a line's width stays 0.
	 */
	private void setMode(MapTemplate template, int mode, ValueWithUnit x, ValueWithUnit y) {
		int squares = x.getValueInSquares();

		int additional = 0;
		if (y != null) {
			additional = y.getValueInSquares();
			template.setName(x.getRenderedValue() + "x" + y.getRenderedValue() + " " + MapTemplate.Modes.NAMES[mode]);
		} else {
			template.setName(x.getRenderedValue() + " " + MapTemplate.Modes.NAMES[mode]);
		}

		template.setMode(mode);
		if (mode == 0) {
			template.setVector(new Point(squares, 0));
		} else if (mode == 3) {
			// Line
			template.setVector(new Point(squares, 0));
			template.setWidth(additional);
		} else if (mode == 1) {
			template.setVector(new Point(squares, 0));
		} else if (mode == 2) {
			template.setVector(new Point(squares, squares));
		} else if (mode == 4) {
			template.setVector(new Point(squares, squares));
			template.setMode(4);
		} else if (mode == 5) {
			template.setVector(new Point(squares, squares));
		}
	}

	private void runInstrument(MapTemplate template) {
		MapInstrument_Template instrument = new MapInstrument_Template(this.abstractApp,
				this.abstractApp.getTemplateCommands());

		// Mode 0 gets a burst handler, modes 2, 4 and 5 a box, mode 3 a line, and any other mode,
		// such as 1, a cone.
		TemplateMode_Abstract mode;
		if (0 == template.getMode())
			mode = new TemplateMode_Burst(instrument, template);
		else if (2 == template.getMode() || 4 == template.getMode() || 5 == template.getMode())
			mode = new TemplateMode_Box(instrument, template);
		else if (3 == template.getMode())
			mode = new TemplateMode_Line(instrument, template);
		else
			mode = new TemplateMode_Cone(instrument, template);

		instrument.assignMode(mode);
	}

	/**
	 * Unboxes the stored preference, so it must hold an Integer.
	 */
	private int getAlpha() {
		return (Integer) this.abstractApp.accessPreferences().accessObject("Template Alpha");
	}

	private Color getColor() {
		return (Color) this.abstractApp.accessPreferences().accessObject("Template Color");
	}

	private class CreatePresetAction extends AbstractAction {
		CreatePresetAction(final Point location, int mode, ValueWithUnit size) {
			this.point = location;
			this.size = size;
			this.mode = mode;
			putValue(NAME, size.getRenderedValue());
		}

		public void actionPerformed(ActionEvent ae) {
			MapTemplate changed = new MapTemplate();

			// The preference colour, combined with the preference alpha.
			changed.setColor(D20LF.C.withAlpha(MapMenu_PlaceTemplate.this.getColor(),
					MapMenu_PlaceTemplate.this.getAlpha()));
			setMode(changed, this.mode, this.size, null);

			// Snaps the click to a vertex and keeps that vertex as the stored point.
			Point vertex = this.point = MapMenu_PlaceTemplate.this.abstractApp.accessMapView()
					.getVertexCoord(this.point, false);
			changed.setOrigin(new Point2D.Double(vertex.x, vertex.y));

			runInstrument(changed);
		}

		private Point point;
		private ValueWithUnit size;
		private int mode;
	}

	// ATTRIBUTES

	public Map<Integer, List<ValueWithUnit>> preDefined;
	public List<ValueWithUnit> sizes;
}
