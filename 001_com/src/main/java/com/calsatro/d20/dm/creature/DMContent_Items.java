/*
 * Offers a function that opens the campaign's item image chooser and waits for the judge to close
 * it. The dialog runs on the Swing thread through runSafeWait. The choice is carried back through
 * a one-element array, because a lambda can only capture effectively final locals.
 */
package com.calsatro.d20.dm.creature;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.SwingSafe;
import com.calsatro.res.RESListing;
import com.calsatro.res.server.RESEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * The judge's item pictures.
 */
public final class DMContent_Items {
	private static final Logger lg = Logger.getLogger(DMContent_Items.class);

	private DMContent_Items() {
	}

	/**
	 * @return a browser of the campaign's item images: given the item's image, it lets the judge choose another and
	 *         gives its id, or nothing when cancelled
	 */
	public static Optional<Function<Short, Optional<Short>>> callItemBrowser(DM dm, JComponent anchor) {
		// The outer Optional is always present here; the inner one is empty on cancel.
		return Optional.of(current -> {
			// One-element array so the Swing-thread lambda can write the result that the caller
			// reads after the wait.
			Short[] chosen = { null };
			SwingSafe.runSafeWait(() -> {
				Collection<RESEntity> entities;
				RESListing listing = dm.accessRES();
				try {
					entities = listing.getListing("ITEM");
				} catch (IOException e) {
					lg.warn("Failed to list the item images", e);
					D20LF.Dlg.showError(anchor, "Failed to list the item images - see log");
					// When listing fails, the error is shown and the chooser still opens, empty.
					entities = new ArrayList<>();
				}
				CategoryEntityChooserView chooser = new CategoryEntityChooserView(dm, "ITEM", entities, null);
				// The DM's frame is used when no anchor is given.
				chooser.showDialog(null == anchor ? dm.accessFrame() : anchor);
				if (!chooser.isCancelled())
					chosen[0] = chooser.getSelectedID();
			});
			return Optional.ofNullable(chosen[0]);
		});
	}
}
