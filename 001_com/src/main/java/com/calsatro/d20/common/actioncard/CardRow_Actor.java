package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.ActorReference;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;

import java.awt.Color;
import java.awt.Image;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The actors of a card row.
 */
public final class CardRow_Actor {
	private CardRow_Actor() {
	}

	/**
	 * One creature stands for itself; several stand together under their names joined by commas,
	 * in the first one's colour and image.
	 */
	public static ActorReference buildReference(DM dm, List<? extends AbstractCreatureInPlay> creatures) {
		CreatureReference first = new CreatureReference(creatures.get(0), dm);
		if (1 == creatures.size())
			return first;
		String names = creatures.stream().map(AbstractCreatureInPlay::getName).collect(Collectors.joining(", "));
		return new ActorReference() {
			@Override
			public Color defineColor() {
				return first.defineColor();
			}

			@Override
			public Image defineImage(ImageProvider imgProvider) {
				return first.defineImage(imgProvider);
			}

			@Override
			public String defineName() {
				return names;
			}

			@Override
			public String defineTooltip(AbstractApp app) {
				return names;
			}
		};
	}
}
