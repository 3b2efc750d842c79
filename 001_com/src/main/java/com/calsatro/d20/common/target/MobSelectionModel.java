package com.calsatro.d20.common.target;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The creatures selected on the map, by UIN.
 */
public final class MobSelectionModel {
	private final Set<Long> _selected = new LinkedHashSet<>();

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
