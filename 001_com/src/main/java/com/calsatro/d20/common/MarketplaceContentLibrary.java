package com.calsatro.d20.common;

import java.awt.Component;

/**
 * The judge's purchased content.
 */
public final class MarketplaceContentLibrary {
	private MarketplaceContentLibrary() {
	}

	/**
	 * Tells the judge that the product is too large to open in this much memory.
	 */
	public static void showOutOfMemoryOnImport(Component parent, OutOfMemoryError e) {
		D20LF.Dlg.showError(parent, "There is not enough memory to open this Product. Restart with more memory (-Xmx) and try again.", e);
	}
}
