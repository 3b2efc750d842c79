/*
 * Passes the creature the menu is opened on to every listener registered through addTrigger or
 * addListener, in the order they were added. addTrigger also wraps the trigger in a menu item
 * built by the look-and-feel helper.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * A creature menu: its items and submenus learn the creature it is opened on.
 */
public abstract class Menu_Creature_Abstract implements CreatureTargetListener {
	private final AbstractApp<?> _app;
	private final List<CreatureTargetListener> _listeners = new ArrayList<>();

	protected Menu_Creature_Abstract(AbstractApp<?> app) {
		_app = app;
	}

	public AbstractApp<?> accessApp() {
		return _app;
	}

	public JMenuItem addTrigger(CreatureTrigger_Abstract trigger) {
		addListener(trigger);
		return D20LF.Mn.menuItem(trigger);
	}

	public void addListener(CreatureTargetListener listener) {
		_listeners.add(listener);
	}

	@Override
	public void assignTarget(AbstractCreatureInPlay target) {
		// A listener added after a target is assigned doesn't learn it until the next call here.
		for (CreatureTargetListener listener : _listeners)
			listener.assignTarget(target);
	}
}
