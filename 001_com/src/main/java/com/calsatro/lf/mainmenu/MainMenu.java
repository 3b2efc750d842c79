package com.calsatro.lf.mainmenu;

import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;

import java.util.ArrayList;

/**
 * The tabletop's start menu: the gumps it can open and those open now.
 */
public final class MainMenu {
	private final TabletopAndGumpView _tabletop;

	public MainMenu(TabletopAndGumpView tabletop) {
		_tabletop = tabletop;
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
