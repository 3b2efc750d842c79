package com.calsatro.d20.common.game;

/**
 * Told when a game's creatures, its actives or its initiative mode change.
 */
public interface GameModelListener {
	void populationChanged(AbstractGameModel game);

	void activesChanged(AbstractGameModel game);

	void initModeChanged(AbstractGameModel game);
}
