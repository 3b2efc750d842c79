package com.calsatro.d20.dm.map;

/**
 * Switches of the Fog of War drawing.
 */
public final class FogOfWarUtil {
	private FogOfWarUtil() {
	}

	/**
	 * Draws the shadow caster's guide lines and the lights' bounds, when set by -Dd20.debugShadows=true.
	 */
	public static final boolean DEBUG_SHADOWS = Boolean.getBoolean("d20.debugShadows");
}
