package com.calsatro.lf.gump;

/**
 * A gump that shares one frame, as a tab, with the open gumps of its group.
 */
public interface GroupableGump {
	String defineGroup();
}
