package com.calsatro.lf.mainmenu;

import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The tabletop's start menu: the gumps it can open and those open now.
 */
public final class MainMenu {
	private final TabletopAndGumpView _tabletop;
	private final JPopupMenu _startMenu = new JPopupMenu();
	private final JPanel _view = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

	public MainMenu(TabletopAndGumpView tabletop) {
		_tabletop = tabletop;
		JButton start = new JButton("Start");
		start.addActionListener(e -> _startMenu.show(start, 0, -_startMenu.getPreferredSize().height));
		_view.add(start);
	}

	/**
	 * @return the bar under the tabletop with the start button
	 */
	public JComponent accessView() {
		return _view;
	}

	/**
	 * Lists a permanent gump in the start menu, which opens it.
	 */
	public void assignStartMenuGump(AbstractTabletopGump gump) {
		JMenuItem item = new JMenuItem(gump.accessTitle(), gump.defineStartMenuIcon());
		item.addActionListener(e -> _tabletop.demandGump(gump));
		_startMenu.add(item);
	}

	/**
	 * @return the open gumps of the class
	 */
	public ArrayList<TabletopGump> retrieveGumps(Class<?> type) {
		ArrayList<TabletopGump> gumps = new ArrayList<>();
		for (TabletopGump gump : _tabletop.accessGumps())
			if (type.isInstance(gump))
				gumps.add(gump);
		return gumps;
	}
}
