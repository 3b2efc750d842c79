package com.calsatro.d20.common.creature;

/**
 * A creature known by its UIN: temporary clones get UINs above 999999, real creatures at or below.
 */
public interface GenericCreatureModel {
	long getUIN();

	CreatureTemplate getTemplate();
}
