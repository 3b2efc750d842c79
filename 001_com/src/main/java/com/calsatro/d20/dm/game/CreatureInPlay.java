package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import com.sengent.common.ObjectLibrary;

import java.awt.Point;

/**
 * A creature in the judge's game.
 */
public class CreatureInPlay extends AbstractCreatureInPlay {
	private static final long serialVersionUID = 1L;

	/** The visibility mask of a creature players see. */
	public static final int VISIBLE = 0;
	/** The visibility mask of a creature hidden from players. */
	public static final int HIDDEN = 1;

	private int _visibilityMask = VISIBLE;

	public CreatureInPlay(long uin, CreatureTemplate template, Long mapUIN, Point location) {
		super(uin, template, mapUIN, location);
	}

	/**
	 * A creature of the template on no map, UIN 0 until set.
	 */
	public CreatureInPlay(CreatureTemplate template) {
		this(0, template, null, new Point());
	}

	public int getVisibilityMask() {
		return _visibilityMask;
	}

	public void setVisibilityMask(int visibilityMask) {
		_visibilityMask = visibilityMask;
	}

	@Override
	public void setUIN(long uin) {
		super.setUIN(uin);
	}

	/**
	 * A deep copy of the template, for a new creature.
	 */
	public CreatureTemplate dupeTemplate() {
		return (CreatureTemplate) ObjectLibrary.deepCloneUsingSerialization(getTemplate());
	}

	/**
	 * A deep copy of this creature, its template's references restored for the judge.
	 */
	public CreatureInPlay cloneAndSanityCheck(DM dm) {
		CreatureInPlay clone = (CreatureInPlay) ObjectLibrary.deepCloneUsingSerialization(this);
		clone.getTemplate().restoreTransientReferences(dm);
		return clone;
	}

	/**
	 * The judge commands every creature.
	 */
	@Override
	public boolean isActionable(String user) {
		return true;
	}

	/**
	 * @return the name of the open map it stands on, or null
	 */
	public String getMapName() {
		DMMapModel map = ((DM) Rules.getInstance().getAbstractApp()).accessMaps().getMapByUIN(getMapUIN());
		return null == map ? null : map.getName();
	}

	public PublicCreatureInPlay buildPublicCopy() {
		return new PublicCreatureInPlay(this);
	}

	/**
	 * Whether effects change any of its scores.
	 */
	public boolean hasEffects() {
		return !getTemplate().getModifiers().getEffectsImpactedDeltaPerRound().isEmpty();
	}
}
