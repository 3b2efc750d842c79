package com.calsatro.lf.gump;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The window a gump floats in on the tabletop; grouped gumps share one, a tab each.
 */
public final class TabletopGumpFrame extends JInternalFrame {
	private final String _group;
	private final List<AbstractTabletopGump> _gumps = new ArrayList<>();
	private final JTabbedPane _tabs = new JTabbedPane();

	TabletopGumpFrame(String group) {
		super("", true, true, true, false);
		_group = group;
		setContentPane(_tabs);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				for (AbstractTabletopGump gump : _gumps) {
					gump.deactivate();
					gump.assignFrame(null);
				}
				_gumps.clear();
			}
		});
		_tabs.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showContextMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showContextMenu(e);
			}
		});
	}

	/**
	 * A right click on a tab shows the menu its gump builds, if any.
	 */
	private void showContextMenu(MouseEvent e) {
		int index = _tabs.indexAtLocation(e.getX(), e.getY());
		if (!e.isPopupTrigger() || index < 0)
			return;
		List<JMenuItem> items = _gumps.get(index).buildContextMenu();
		if (null == items || items.isEmpty())
			return;
		JPopupMenu menu = new JPopupMenu();
		items.forEach(menu::add);
		menu.show(_tabs, e.getX(), e.getY());
	}

	String peekGroup() {
		return _group;
	}

	List<AbstractTabletopGump> accessGumps() {
		return _gumps;
	}

	void addGump(AbstractTabletopGump gump) {
		_gumps.add(gump);
		gump.assignFrame(this);
		_tabs.addTab(gump.accessTitle(), gump.accessContent());
		_tabs.setSelectedComponent(gump.accessContent());
		updateTabs();
	}

	void select(AbstractTabletopGump gump) {
		_tabs.setSelectedComponent(gump.accessContent());
	}

	/**
	 * Shows the gumps' current titles.
	 */
	public void updateTabs() {
		for (int i = 0; i < _gumps.size(); i++)
			_tabs.setTitleAt(i, _gumps.get(i).accessTitle());
		setTitle(null != _group ? _group : _gumps.isEmpty() ? "" : _gumps.get(0).accessTitle());
	}

	/**
	 * Takes the gump out of this frame; the frame closes with its last gump.
	 */
	public void closeGroupedGump(TabletopGump gump) {
		int index = _gumps.indexOf(gump);
		if (index < 0)
			return;
		AbstractTabletopGump removed = _gumps.remove(index);
		_tabs.removeTabAt(index);
		removed.deactivate();
		removed.assignFrame(null);
		if (_gumps.isEmpty())
			dispose();
		else
			updateTabs();
	}
}
