/*
 * Builds a palette of toggle buttons from the reserved floor colours and keeps it in step with a
 * single floor painter instrument. Picking a swatch sets the painter's id, makes the painter the
 * map console's instrument, and selects the matching swatch. refresh also runs when the painter
 * reports a fetched id, so the palette follows the painter. The swatch array stays null until
 * buildView has run.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ButtonGroup;

/**
 * The "Paint" tab of the judge's Draw Tools: a palette of the floor colours; picking one puts the
 * floor painter in use with it.
 */
public final class Console_ColorPainter extends Console_Abstract {
	private final DM _dm;
	private final Painter _painter;
	private JToggleButton[] _swatches;
	private final ButtonGroup _group = new ButtonGroup();

	public Console_ColorPainter(DM dm) {
		_dm = dm;
		_painter = new Painter();
	}

	@Override
	public String getTitle() {
		return "Paint";
	}

	@Override
	protected JComponent buildView() {
		// A colour's index in this array is the paint id given to the painter, and id 0 is
		// labelled Erase.
		Color[] colors = _dm.accessImageProvider().getReservedFloorColors();
		// Sixteen swatches per row, with rows added as needed.
		JPanel palette = new JPanel(new GridLayout(0, 16, 1, 1));
		_swatches = new JToggleButton[colors.length];
		for (short id = 0; id < colors.length; id++) {
			// A final copy of the loop counter is needed for the lambda, which cannot capture the
			// changing id.
			final short paint = id;
			JToggleButton swatch = new JToggleButton();
			swatch.setBackground(colors[id]);
			swatch.setOpaque(true);
			swatch.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
			swatch.setToolTipText(0 == id ? "Erase" : "Colour " + id);
			swatch.addActionListener(e -> assignPaint(paint));
			// The group keeps at most one swatch selected at a time.
			_group.add(swatch);
			_swatches[id] = swatch;
			palette.add(swatch);
		}
		return palette;
	}

	/**
	 * Puts the painter in use with the colour.
	 */
	public void assignPaint(short id) {
		_painter.setIDToPaint(id);
		demandInstrument();
		refresh();
	}

	@Override
	public void demandInstrument() {
		_dm.accessMapConsoleView().assignInstrument(_painter);
	}

	@Override
	public void refresh() {
		short id = _painter.getIDToPaint();
		// Before buildView runs, or for an id outside the palette, nothing is selected.
		if (null != _swatches && id >= 0 && id < _swatches.length)
			_swatches[id].setSelected(true);
	}

	/**
	 * Paints the floor with the colour picked in the palette.
	 */
	private final class Painter extends MapInstrument_FloorPainter {
		Painter() {
			// The console itself is passed to the painter along with the DM.
			super(_dm, Console_ColorPainter.this);
		}

		@Override
		protected String peekType() {
			return "Color";
		}

		@Override
		protected void recognizeFetchedID() {
			// When the painter reports a fetched id, the palette selects that swatch.
			refresh();
		}
	}
}
