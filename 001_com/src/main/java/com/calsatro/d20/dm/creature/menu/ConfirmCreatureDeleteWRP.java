/*
 * Shows a confirm panel that names the creatures to delete and counts them in its title.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.dm.DM;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JLabel;

/**
 * Asks the judge to confirm deleting the creatures, naming them.
 */
public class ConfirmCreatureDeleteWRP extends D20OKCancelReadyPanel {
	private static final long serialVersionUID = 1L;

	private final int _count;

	public ConfirmCreatureDeleteWRP(DM dm, AbstractCreatureInPlay[] creatures) {
		// Only the count is kept, for the title; the names go straight into the label.
		_count = creatures.length;
		setLayout(new BorderLayout());
		setBorder(D20LF.Brdr.padded(8));
		// Names are joined in array order, for example "Delete Goblin, Orc?".
		String names = Arrays.stream(creatures).map(AbstractCreatureInPlay::getName).collect(Collectors.joining(", "));
		add(new JLabel("Delete " + names + "?"), BorderLayout.CENTER);
	}

	@Override
	protected void recognizePressedOK() {
	}

	@Override
	public String getTitle() {
		// One creature gives "Delete 1 Creature", and any other count the plural, so 3 gives
		// "Delete 3 Creatures".
		return "Delete " + _count + (1 == _count ? " Creature" : " Creatures");
	}
}
