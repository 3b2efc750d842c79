/*
 * Asks the user, in a dialog over the app's frame, what the first targeted creature says, and
 * passes the trimmed text to the app as that creature's talk.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import javax.swing.JOptionPane;

/**
 * Speaks as the creature in the game log.
 */
public class CreatureTrigger_Talk extends CreatureTrigger_Abstract {
	private static final long serialVersionUID = 1L;

	public CreatureTrigger_Talk(AbstractApp<?> app) {
		super("Talk", app);
	}

	@Override
	protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
		AbstractCreatureInPlay creature = targetedCreatures[0];
		String text = JOptionPane.showInputDialog(accessApp().accessFrame(), creature.getName() + " says:", "Talk", JOptionPane.PLAIN_MESSAGE);
		// Cancel gives null and blank text is dropped, so neither reaches the app.
		if (null != text && !text.trim().isEmpty())
			accessApp().recognizeTalk(creature, text.trim());
	}
}
