package com.calsatro.d20.common.init;

import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A game as both sides see it: its creatures and applied effects, initiative, round and rules system.
 */
public interface GenericInitModel {
	/**
	 * The active creatures and applied feature effects, in one list; callers filter it by type.
	 */
	ArrayList<?> getActives();

	ArrayList<? extends AbstractCreatureInPlay> getActiveCreatures();

	ArrayList<? extends AbstractCreatureInPlay> getPassives();

	/**
	 * The active creatures first, then the passive ones.
	 */
	ArrayList<? extends AbstractCreatureInPlay> getAllCreatures();

	ArrayList<AbstractCreatureInPlay> getAllCreatures(byte team);

	Set<Byte> getAllTeams();

	/**
	 * Returns null when no creature has this UIN.
	 */
	AbstractCreatureInPlay accessCreatureByUIN(long uin);

	GenericCreatureModel accessNextCreature(long fromUIN);

	GenericCreatureModel accessPrevCreature(long fromUIN);

	GenericCreatureModel accessCurrentCreature();

	List<AppliedFeatureBehavior> accessAppliedFeatureEffects();

	AppliedFeatureBehavior accessAppliedFeatureByInProgressId(String id);

	boolean isInInit();

	short accessCurrentRound();

	String accessGameSystem();

	void setGameSystem(String rules);
}
