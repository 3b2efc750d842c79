package com.calsatro.d20.common.options;

import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An options console, shown as a gump on the tabletop; activate runs each time it is shown.
 */
public abstract class Console_AbstractOptions extends AbstractTabletopGump {
	public abstract String getName();

	protected abstract JComponent buildContent_Initial();

	/**
	 * Refreshes what the console shows from the app.
	 */
	public void activate() {
	}

	/**
	 * Runs when the console leaves the tabletop.
	 */
	public abstract void reap();

	@Override
	public String accessTitle() {
		return getName();
	}

	@Override
	protected JComponent buildGumpContent() {
		JComponent content = buildContent_Initial();
		content.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent e) {
				activate();
			}

			@Override
			public void ancestorRemoved(AncestorEvent e) {
			}

			@Override
			public void ancestorMoved(AncestorEvent e) {
			}
		});
		return content;
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = getGumpPrefSizeWithMinBound(tabletop.getSize(), 0.5, 0.8);
		return new TabletopGumpModel(new Rectangle(Math.max(0, (tabletop.getWidth() - size.width) / 2), 10, size.width, size.height));
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(520, 480);
	}

	@Override
	public void deactivate() {
		reap();
	}
}
