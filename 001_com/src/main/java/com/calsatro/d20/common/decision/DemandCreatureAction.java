/*
 * A Swing action that, when fired, asks the app to open the console of the one creature it was
 * built with; the app and the creature are both fixed at construction.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the creature's console.
 */
public class DemandCreatureAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final AbstractApp<?> _app;
	private final AbstractCreatureInPlay _creature;

	public DemandCreatureAction(AbstractApp<?> app, AbstractCreatureInPlay creature) {
		_app = app;
		_creature = creature;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		_app.demandCreatureConsole(_creature);
	}
}
