/*
 * Builds the Save/Check menu in initialize: one item for each save name, a separator, then one
 * item for each ability name, each registered as a listener so it acts on the menu's target. The
 * names come from the rules when the rules define them, and otherwise from fixed lists. accessMenu
 * gives null until initialize has run.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import javax.swing.JMenu;

/**
 * The Save/Check submenu: rolls a save, or an ability check, for the creature.
 */
public final class Menu_Creature_SaveOrCheck extends Menu_Creature_Abstract {
	private JMenu _menu;

	public Menu_Creature_SaveOrCheck(AbstractApp<?> app) {
		super(app);
	}

	/**
	 * Any runtime failure in reading the rule, a failed cast to a string array among them, falls
	 * back to the given names.
	 */
	private static String[] names(String rule, String[] fallback) {
		try {
			return (String[]) Rules.getInstance().getFieldValue(rule);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public void initialize() {
		_menu = new JMenu("Save/Check");
		String[] saves = names("Rules.Save.NAMES", new String[] { "Fort", "Ref", "Will" });
		for (int i = 0; i < saves.length; i++) {
			String save = saves[i];
			// A copy of the loop index that the anonymous item can capture; with the fallback
			// names, index 0 is Fort, 1 is Ref and 2 is Will.
			int index = i;
			_menu.add(addTrigger(new CreatureTrigger_Abstract(save, accessApp()) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
					AbstractCreatureInPlay creature = targetedCreatures[0];
					accessApp().recognizeCheck(creature, new SavingThrow(save, creature.resolveSaveBonus(index, save)));
				}
			}));
		}
		_menu.addSeparator();
		for (String ability : names("Rules.Ability.NAMES", new String[] { "Str", "Dex", "Con", "Int", "Wis", "Cha" }))
			_menu.add(addTrigger(new CreatureTrigger_Abstract(ability, accessApp()) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
					AbstractCreatureInPlay creature = targetedCreatures[0];
					accessApp().recognizeCheck(creature, new AbilityRoll(ability, creature.getTemplate().getAbilityScore(ability)));
				}
			}));
	}

	public JMenu accessMenu() {
		return _menu;
	}
}
