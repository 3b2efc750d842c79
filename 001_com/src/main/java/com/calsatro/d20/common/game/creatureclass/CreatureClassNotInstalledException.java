package com.calsatro.d20.common.game.creatureclass;

/**
 * No creature class of the name is installed.
 */
public class CreatureClassNotInstalledException extends Exception {
	private static final long serialVersionUID = 1L;

	public CreatureClassNotInstalledException(String className) {
		super("Creature class not installed: " + className);
	}
}
