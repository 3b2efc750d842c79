package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Point;

/**
 * A creature in the judge's game.
 */
public class CreatureInPlay extends AbstractCreatureInPlay {
	private static final long serialVersionUID = 1L;

	public CreatureInPlay(long uin, CreatureTemplate template, Long mapUIN, Point location) {
		super(uin, template, mapUIN, location);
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
}
