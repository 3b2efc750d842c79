package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import javax.swing.JMenu;

/**
 * The Rotate submenu: turns the creature to face one of eight ways.
 */
public final class Menu_Creature_Rotate {
	private static final String[] WAYS = { "North", "North-East", "East", "South-East", "South", "South-West", "West", "North-West" };

	private Menu_Creature_Rotate() {
	}

	/**
	 * @param owner the menu whose target the items act on
	 */
	public static JMenu buildMenu_Rotate(AbstractApp<?> app, Menu_Creature_Abstract owner) {
		JMenu menu = new JMenu("Rotate");
		for (int i = 0; i < WAYS.length; i++) {
			int facing = i * 45;
			menu.add(owner.addTrigger(new CreatureTrigger_Abstract(WAYS[i], app) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
					accessApp().recognizeRotate(targetedCreatures[0], facing);
				}
			}));
		}
		return menu;
	}
}
