package com.calsatro.d20.dm.creature;

import com.calsatro.d20.common.creature.view.AbstractCreatureView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

/**
 * The judge's sheet of a creature: OK changes the creature in the game and tells the players.
 */
public class DMCreatureView extends AbstractCreatureView<DM> {
	private static final long serialVersionUID = 1L;

	public DMCreatureView(DM dm, CreatureInPlay creature) {
		super(dm, creature);
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		verify();
		commit(_creatureOriginal);
		_app.accessGameNative().notifyPopulationChanged();
		_app.accessMapView().repaint();
		_app.broadcastGame();
	}
}
