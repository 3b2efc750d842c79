package com.calsatro.d20.common.library;

import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * A tools gump with one tab per console, in the order they were added; bringing a tab on top puts
 * its console's tool in use.
 */
public final class FixedTabGump extends AbstractTabletopGump {
	private final String _title;
	private final TabletopAndGumpView _tabletop;
	private final ArrayList<Console_Abstract> _consoles = new ArrayList<>();
	private final JTabbedPane _tabs = new JTabbedPane();

	private Console_Abstract _active;

	public FixedTabGump(String title, TabletopAndGumpView tabletop) {
		_title = title;
		_tabletop = tabletop;
		_tabs.addChangeListener(e -> {
			Console_Abstract now = _tabs.getSelectedIndex() < 0 ? null : _consoles.get(_tabs.getSelectedIndex());
			if (now == _active)
				return;
			if (null != _active)
				_active.deactivate();
			_active = now;
			if (null != now && null != accessFrame())
				now.demandInstrument();
		});
	}

	public void addConsole(Console_Abstract console) {
		console.assignGump(this);
		_consoles.add(console);
		_tabs.addTab(console.getTitle(), console.getView());
	}

	/**
	 * @return the first console of the class or a subclass, or null
	 */
	public <T> T accessConsole(Class<T> type) {
		for (Console_Abstract console : _consoles)
			if (type.isInstance(console))
				return type.cast(console);
		return null;
	}

	/**
	 * Shows the gump with the console's tab on top.
	 */
	public void showConsole(Console_Abstract console) {
		_tabs.setSelectedComponent(console.getView());
		_tabletop.demandGump(this);
	}

	@Override
	public String accessTitle() {
		return _title;
	}

	@Override
	protected JComponent buildGumpContent() {
		return _tabs;
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = getGumpPrefSizeWithMinBound(tabletop.getSize(), 0.3, 0.5);
		return new TabletopGumpModel(new Rectangle(Math.max(0, tabletop.getWidth() - size.width - 10), 10, size.width, size.height));
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(320, 300);
	}
}
