package com.calsatro.lf.gump;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

/**
 * The tabletop: a view filling the space, with gumps floating over it.
 */
public final class TabletopAndGumpView extends JDesktopPane {
	private final JComponent _table;

	public TabletopAndGumpView(JComponent table) {
		_table = table;
		add(_table, JLayeredPane.DEFAULT_LAYER);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				_table.setBounds(0, 0, getWidth(), getHeight());
			}
		});
	}

	/**
	 * @return the open gumps
	 */
	public List<TabletopGump> accessGumps() {
		List<TabletopGump> gumps = new ArrayList<>();
		for (Component c : getComponents())
			if (c instanceof TabletopGumpFrame)
				gumps.addAll(((TabletopGumpFrame) c).accessGumps());
		return gumps;
	}

	/**
	 * @return the first open gump the strategy wants, or null
	 */
	public TabletopGump retrieveGump(GumpRetrieverStrategy strategy) {
		List<Class> allowed = Arrays.asList(strategy.allowedGumps());
		for (TabletopGump gump : accessGumps())
			if (allowed.contains(gump.getClass()) && strategy.wantsGump(gump))
				return gump;
		return null;
	}

	/**
	 * Shows the gump, opening it in its group's frame or a new one, and brings it to the front.
	 */
	public void demandGump(TabletopGump gump) {
		AbstractTabletopGump g = (AbstractTabletopGump) gump;
		TabletopGumpFrame frame = g.accessFrame();
		if (null == frame) {
			String group = g instanceof GroupableGump ? ((GroupableGump) g).defineGroup() : null;
			frame = findFrame(group);
			if (null == frame) {
				frame = new TabletopGumpFrame(group);
				Rectangle bounds = g.buildDefaultModel(this).getBounds();
				frame.setBounds(bounds);
				frame.setMinimumSize(g.defineMinimumSize());
				add(frame, JLayeredPane.PALETTE_LAYER);
				frame.setVisible(true);
			}
			frame.addGump(g);
		}
		frame.select(g);
		frame.toFront();
		JComponent focus = g.declarePrimaryFocus();
		if (null != focus)
			focus.requestFocusInWindow();
	}

	/**
	 * Closes the gump when it is shown, else shows it.
	 */
	public void toggleGump(TabletopGump gump) {
		TabletopGumpFrame frame = gump.accessFrame();
		if (null == frame)
			demandGump(gump);
		else
			frame.closeGroupedGump(gump);
	}

	private TabletopGumpFrame findFrame(String group) {
		if (null == group)
			return null;
		for (Component c : getComponents())
			if (c instanceof TabletopGumpFrame && group.equals(((TabletopGumpFrame) c).peekGroup()))
				return (TabletopGumpFrame) c;
		return null;
	}
}
