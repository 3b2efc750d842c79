/*
 * Base for the judge's creature submenus: each subclass names itself and builds its items, and
 * each trigger is registered through addTrigger so that assignTarget passes the creature under the
 * menu to all of them. Each trigger runs its action and then calls share to push the change out.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.menu.CreatureTargetListener;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A submenu of the judge's creature menu; its items act on the creature the menu is opened on.
 */
public abstract class JudgeMenu_Creature_Abstract extends JMenu implements CreatureTargetListener {
	private static final long serialVersionUID = 1L;

	private final DM _dm;
	private final List<CreatureTrigger_Abstract> _triggers = new ArrayList<>();

	protected JudgeMenu_Creature_Abstract(DM dm) {
		// The DM is stored before buildItems runs because subclasses create inner triggers there
		// that call accessDM. Both abstract methods run inside this constructor, before any
		// subclass field is set.
		_dm = dm;
		setText(declareName());
		for (Component item : buildItems())
			add(item);
	}

	protected abstract String declareName();

	protected abstract Component[] buildItems();

	protected JMenuItem addTrigger(CreatureTrigger_Abstract trigger) {
		_triggers.add(trigger);
		return D20LF.Mn.menuItem(trigger);
	}

	protected DM accessDM() {
		return _dm;
	}

	public JMenu accessMenu() {
		return this;
	}

	@Override
	public void assignTarget(AbstractCreatureInPlay target) {
		for (CreatureTrigger_Abstract trigger : _triggers)
			trigger.assignTarget(target);
	}

	/**
	 * Repaints the judge's map and sends the game to the players.
	 */
	protected void share() {
		_dm.accessMapViewNative().refresh();
		_dm.accessGameNative().notifyPopulationChanged();
		_dm.broadcastGame();
	}
}
