package com.calsatro.lf.gump;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The window a gump floats in on the tabletop; grouped gumps share one, a tab each.
 */
public final class TabletopGumpFrame extends JInternalFrame {
	private final String _group;
	private final List<AbstractTabletopGump> _gumps = new ArrayList<>();
	private final JTabbedPane _tabs = new JTabbedPane();
	private Color _tint;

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
	}

	String peekGroup() {
		return _group;
	}

	List<AbstractTabletopGump> accessGumps() {
		return _gumps;
	}

	void addGump(AbstractTabletopGump gump) {
		if (_gumps.isEmpty() && null != gump.accessTint())
			assignTint(gump.accessTint());
		_gumps.add(gump);
		gump.assignFrame(this);
		_tabs.addTab(gump.accessTitle(), gump.accessContent());
		_tabs.setSelectedComponent(gump.accessContent());
		updateTabs();
	}

	/**
	 * A tinted frame paints only the tint behind its gumps, so the tabletop shows through.
	 */
	private void assignTint(Color tint) {
		_tint = tint;
		setOpaque(false);
		getRootPane().setOpaque(false);
		_tabs.setOpaque(false);
		// the look and feel fills the tab's content area unless told otherwise as the UI is made
		Object contentOpaque = UIManager.get("TabbedPane.contentOpaque");
		UIManager.put("TabbedPane.contentOpaque", Boolean.FALSE);
		_tabs.updateUI();
		UIManager.put("TabbedPane.contentOpaque", contentOpaque);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (null == _tint) {
			super.paintComponent(g);
			return;
		}
		g.setColor(_tint);
		g.fillRect(0, 0, getWidth(), getHeight());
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
