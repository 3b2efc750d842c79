package com.calsatro.lf.mainmenu;

import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The tabletop's start menu: its button opens a menu of the gumps it can show, and it knows the
 * gumps open now.
 */
public final class MainMenu {
	private final TabletopAndGumpView _tabletop;
	private final TabletopGump _options;
	private final JPopupMenu _popup = new JPopupMenu();
	private final JButton _start = new JButton("Start");

	public MainMenu(TabletopAndGumpView tabletop, TabletopGump options) {
		_tabletop = tabletop;
		_options = options;
		addGump("Options", options);
		_start.addActionListener(e -> _popup.show(_start, 0, -_popup.getPreferredSize().height));
	}

	/**
	 * Puts an item on the menu that shows the gump.
	 */
	private JMenuItem addGump(String name, TabletopGump gump) {
		return _popup.add(new JMenuItem(new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				_tabletop.demandGump(gump);
			}
		}));
	}

	/**
	 * Lists a permanent gump in the start menu, which opens it.
	 */
	public void assignStartMenuGump(AbstractTabletopGump gump) {
		addGump(gump.accessTitle(), gump).setIcon(gump.defineStartMenuIcon());
	}

	/**
	 * @return the start button
	 */
	public JComponent accessView() {
		return _start;
	}

	public TabletopGump accessOptions() {
		return _options;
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
