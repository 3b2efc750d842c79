package com.calsatro.lf.gump;

/**
 * A floating panel on the tabletop.
 */
public interface TabletopGump {
	String accessTitle();

	/**
	 * @return the frame showing this gump, or null while it is not shown
	 */
	TabletopGumpFrame accessFrame();

	/**
	 * Called when the gump leaves the tabletop, to release what it holds.
	 */
	void deactivate();
}
