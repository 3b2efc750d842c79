package com.calsatro.d20.common.game.feat;

/**
 * Evasion: a creature that saves against an effect that a Reflex save halves takes none of it; with
 * improved evasion it also takes only half when it fails.
 */
public class Feat_Evasion {
	private final boolean _improved;

	public Feat_Evasion(boolean improved) {
		_improved = improved;
	}

	public boolean isImproved() {
		return _improved;
	}
}
