// Stand-in for the outside helper library com.mesamundi: work that runs in the background behind a BlockerRegion.
package com.mesamundi.jfx.thread;

/**
 * Does nothing by being made; BlockerRegion.bindTo runs it.
 */
public abstract class BlockerTask {
	/**
	 * Runs on a background thread while the region is blocked.
	 */
	protected abstract void performTask();
}
