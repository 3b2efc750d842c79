package com.calsatro.d20.common.target;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The creatures selected on the map, by UIN.
 */
public final class MobSelectionModel {
	/**
	 * What a click or a rubber band does to the selection: a plain one replaces it, Shift adds to
	 * it, Ctrl toggles.
	 */
	public enum Action {
		REPLACE, ADD, TOGGLE
	}

	private final Set<Long> _selected = new LinkedHashSet<>();

	public static Action resolveSelectionAction(MouseEvent me) {
		if (0 != (me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK))
			return Action.TOGGLE;
		if (0 != (me.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK))
			return Action.ADD;
		return Action.REPLACE;
	}

	public void select(Collection<? extends AbstractCreatureInPlay> creatures, Action action) {
		if (Action.REPLACE == action)
			_selected.clear();
		for (AbstractCreatureInPlay creature : creatures)
			if (Action.TOGGLE == action && _selected.contains(creature.getUIN()))
				_selected.remove(creature.getUIN());
			else
				_selected.add(creature.getUIN());
	}

	public boolean isSelected(AbstractCreatureInPlay creature) {
		return _selected.contains(creature.getUIN());
	}

	public void clear() {
		_selected.clear();
	}

	/**
	 * Keeps only the selected creatures that are among the given ones.
	 */
	public void validate(Collection<? extends AbstractCreatureInPlay> creatures) {
		Set<Long> present = new LinkedHashSet<>();
		for (AbstractCreatureInPlay creature : creatures)
			present.add(creature.getUIN());
		_selected.retainAll(present);
	}
}
