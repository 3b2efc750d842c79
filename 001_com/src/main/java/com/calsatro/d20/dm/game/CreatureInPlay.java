package com.calsatro.d20.dm.game;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;

import java.awt.Point;

/**
 * A creature in the judge's game.
 */
public class CreatureInPlay extends AbstractCreatureInPlay {
	private static final long serialVersionUID = 1L;

	public CreatureInPlay(long uin, CreatureTemplate template, Long mapUIN, Point location) {
		super(uin, template, mapUIN, location);
	}

	public PublicCreatureInPlay buildPublicCopy() {
		return new PublicCreatureInPlay(this);
	}
}
