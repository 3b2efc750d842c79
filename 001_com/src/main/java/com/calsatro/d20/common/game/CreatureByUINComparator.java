/*
 * Sorts creature models by UIN; Long.compare avoids the overflow that subtracting two longs could
 * give.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.creature.GenericCreatureModel;

import java.util.Comparator;

/**
 * Orders creatures by ascending UIN.
 */
public final class CreatureByUINComparator implements Comparator<GenericCreatureModel> {
	@Override
	public int compare(GenericCreatureModel a, GenericCreatureModel b) {
		return Long.compare(a.getUIN(), b.getUIN());
	}
}
