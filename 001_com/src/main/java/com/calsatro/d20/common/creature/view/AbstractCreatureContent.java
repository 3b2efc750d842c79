package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import javax.swing.JComponent;

/**
 * A part of a creature's sheet: shows the creature and, on commit, writes its edits into a
 * creature.
 */
public abstract class AbstractCreatureContent extends JComponent {
	private static final long serialVersionUID = 1L;

	private final AbstractCreatureInPlay _creature;
	private final boolean _editable;

	protected AbstractCreatureContent(AbstractCreatureInPlay creature, boolean editable) {
		_creature = creature;
		_editable = editable;
	}

	/**
	 * The creature shown: the sheet's working copy.
	 */
	protected AbstractCreatureInPlay accessCreature() {
		return _creature;
	}

	protected boolean isEditable() {
		return _editable;
	}

	public abstract void refresh();

	public abstract void commit(AbstractCreatureInPlay creature);
}
