package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Color;
import java.awt.Image;

/**
 * Who acts on a card or in a decision: a creature, or the judge.
 */
public interface ActorReference {
	Color defineColor();

	Image defineImage(ImageProvider imgProvider);

	String defineName();

	String defineTooltip(AbstractApp app);
}
