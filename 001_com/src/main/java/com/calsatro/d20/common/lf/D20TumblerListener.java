package com.calsatro.d20.common.lf;

/**
 * Hears a tumbler turned up or down.
 */
public interface D20TumblerListener {
	/**
	 * @param delta the step, negative when turned down
	 */
	void recognizeTumble(int delta);
}
