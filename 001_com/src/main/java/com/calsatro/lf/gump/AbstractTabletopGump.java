package com.calsatro.lf.gump;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;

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
	 * @return the given fractions of the tabletop's size, but no smaller than the minimum size
	 */
	protected final Dimension getGumpPrefSizeWithMinBound(Dimension tabletop, double fractionWide, double fractionHigh) {
		Dimension min = defineMinimumSize();
		return new Dimension(Math.max(min.width, (int) (tabletop.width * fractionWide)),
				Math.max(min.height, (int) (tabletop.height * fractionHigh)));
	}
}
