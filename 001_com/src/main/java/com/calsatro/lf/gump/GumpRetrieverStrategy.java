package com.calsatro.lf.gump;

/**
 * Finds an open gump: only gumps of the allowed classes are offered to wantsGump.
 */
public interface GumpRetrieverStrategy {
	boolean wantsGump(TabletopGump gump);

	Class[] allowedGumps();
}
