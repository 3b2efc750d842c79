package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import javax.swing.JMenu;

/**
 * The Action submenu: the creature takes an action of a kind, such as a move action, in the log.
 */
public final class Menu_Creature_Action {
	private static final String[] ACTIONS = { "Standard", "Move", "Swift", "Full-Round", "Free", "Immediate" };

	private final JMenu _menu = new JMenu("Action");

	private Menu_Creature_Action() {
	}

	/**
	 * @param owner the menu whose target the items act on
	 */
	public static Menu_Creature_Action buildMenu_Action(AbstractApp<?> app, Menu_Creature_Abstract owner) {
		String[] actions;
		try {
			actions = (String[]) Rules.getInstance().getFieldValue("Rules.Action.NAMES");
		} catch (RuntimeException e) {
			actions = ACTIONS;
		}
		Menu_Creature_Action menu = new Menu_Creature_Action();
		for (String action : actions)
			menu._menu.add(owner.addTrigger(new CreatureTrigger_Abstract(action, app) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
					accessApp().recognizeAction(targetedCreatures[0], action.toLowerCase());
				}
			}));
		return menu;
	}

	public JMenu getMenu() {
		return _menu;
	}
}
