package com.calsatro.lf.gump;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Base of the gumps: builds its content once and knows its frame.
 */
public abstract class AbstractTabletopGump implements TabletopGump {
	private JComponent _content;
	private TabletopGumpFrame _frame;

	protected abstract JComponent buildGumpContent();

	protected abstract TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop);

	public abstract Dimension defineMinimumSize();

	public final JComponent accessContent() {
		if (null == _content)
			_content = buildGumpContent();
		return _content;
	}

	@Override
	public final TabletopGumpFrame accessFrame() {
		return _frame;
	}

	final void assignFrame(TabletopGumpFrame frame) {
		_frame = frame;
	}

	@Override
	public void deactivate() {
		// subclasses release what they hold
	}

	/**
	 * @return the icon the start menu shows for a permanent gump, or null
	 */
	public Icon defineStartMenuIcon() {
		return null;
	}

	/**
	 * @return the items of the gump's own menu, or null for none
	 */
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	/**
	 * A permanent gump is listed in the start menu, which opens it.
	 */
	public boolean isPermanent() {
		return false;
	}

	/**
	 * @return the component that takes the focus when the gump is shown, or null
	 */
	public JComponent declarePrimaryFocus() {
		return null;
	}

	/**
	 * @return the colour the frame is washed with, translucent to let the tabletop show through; null
	 *         for the frame's usual look
	 */
	public Color accessTint() {
		return null;
	}

	/**
	 * @return the given fractions of the tabletop's size, but no smaller than the minimum size
	 */
	protected final Dimension getGumpPrefSizeWithMinBound(Dimension tabletop, double fractionWide, double fractionHigh) {
		Dimension min = defineMinimumSize();
		return new Dimension(Math.max(min.width, (int) (tabletop.width * fractionWide)),
				Math.max(min.height, (int) (tabletop.height * fractionHigh)));
	}
}
