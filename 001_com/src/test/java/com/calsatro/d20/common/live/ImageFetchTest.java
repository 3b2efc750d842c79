/*
 * Checks that a joined player first gets the provider's anonymous image for a marker held only in
 * the judge's campaign, and then, once a listener reports the fetch, gets the real 7 by 5 image
 * both directly and through an icon.
 */
package com.calsatro.d20.common.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.PCImageProvider;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A player sees an image that only the judge's store holds once it is fetched over the link.
 */
class ImageFetchTest {
	@Test
	void playerGetsTheStandInThenTheJudgesImageAndRepaints() throws Exception {
		DM dm = new DM();
		PC pc = Gui.hostAndJoin(dm, "Images");
		File folder = new File(dm.accessCampaign().getRoot(), "res/MARKERS");
		folder.mkdirs();
		// The png is written only under the judge's campaign res folder, after the player has
		// joined.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "3.png"));
		PCImageProvider images = (PCImageProvider) pc.accessImageProvider();
		AtomicInteger heard = new AtomicInteger();
		Image[] seen = new Image[2];
		SwingUtilities.invokeAndWait(() -> {
			images.addListener(heard::incrementAndGet);
			seen[0] = images.getImage("MARKERS", (short) 3);
		});
		// The first request returns the very instance the provider gives for the group's anonymous
		// image.
		assertSame(images.getAnonymous("MARKERS"), seen[0]);
		// The listener is counted on each notification, so any count above zero means the fetch
		// has arrived.
		Gui.await("the fetch", () -> 0 < heard.get());
		SwingUtilities.invokeAndWait(() -> {
			seen[0] = images.getImage("MARKERS", (short) 3);
			try {
				seen[1] = images.getImageIcon("MARKERS", (short) 3).getImage();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(7, seen[0].getWidth(null));
		assertEquals(5, seen[1].getHeight(null));
	}
}
