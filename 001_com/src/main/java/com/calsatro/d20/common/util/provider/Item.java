/*
 * Supplies item images for the "ITEM" category. Ids 0 to 127 map to a sword-shaped placeholder
 * drawn in this class, and other ids are fetched from the shared ImageProvider. An unknown id or
 * an I/O failure falls back to the placeholder. The constructor first fills the built-in table,
 * then stores a second placeholder in a static field that getAnonymous returns.
 */
package com.calsatro.d20.common.util.provider;

import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.res.UnknownEntityException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class Item extends ImageProviderCategory {

	private Image[] _builtIn;
	/**
	 * Static, so it holds the image from the most recently constructed Item, a separate instance
	 * from _builtIn[0].
	 */
	private static Image anon;

	public Item(final ImageProvider provider) {
		super(provider, "ITEM");
		buildBuiltIn();
		anon = buildAnonymous();
	}

	// Every built-in id shares the anonymous item image.
	public void buildBuiltIn() {
		// Slot 0 is drawn once and its reference is copied into slots 1 to 127.
		_builtIn = new Image[128];
		int i = 0;
		_builtIn[i++] = buildAnonymous();
		for (; i < 128; i++)
			_builtIn[i] = _builtIn[0];
	}

	@Override
	public Image buildAnonymous() {
		// Public here, unlike the protected base method, and each call draws a new 64 by 64 image.
		final Dimension S = new Dimension(64, 64);
		final BufferedImage I = JAdvImageFactory.newImageARGB(S.width, S.height);
		final Graphics2D g2 = (Graphics2D) I.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(2));
		g2.setColor(Color.GRAY);

		final int w = S.width;
		final int h = S.height;
		// The blade is a triangle with its tip at (32, 6.4) and base corners at (38.4, 38.4) and
		// (25.6, 38.4).
		double[] xD = { .5 * w, .6 * w, .4 * w };
		double[] yD = { .1 * h, .6 * w, .6 * w };
		final Shape blade = D20ImageEffects.polygon(xD, yD);

		// The crossbar spans x 19.2 to 44.8 and y 38.4 to 41.6, directly under the blade base.
		xD = new double[] { .30 * w, .70 * w, .70 * w, .30 * w };
		yD = new double[] { .60 * h, .60 * h, .65 * h, .65 * h };
		final Shape hilt = D20ImageEffects.polygon(xD, yD);

		// The grip spans x 28.8 to 35.2 and y 41.6 to 57.6.
		xD = new double[] { .45 * w, .55 * w, .55 * w, .45 * w };
		yD = new double[] { .65 * h, .65 * h, .90 * h, .90 * h };
		final Shape pommel = D20ImageEffects.polygon(xD, yD);

		// Fills come before outlines so the dark 2 pixel strokes stay visible on top.
		g2.setColor(Color.LIGHT_GRAY);
		g2.fill(blade);
		g2.setColor(Color.GRAY);
		g2.fill(hilt);
		g2.fill(pommel);
		g2.setColor(Color.DARK_GRAY);
		g2.draw(blade);
		g2.draw(hilt);
		g2.draw(pommel);

		return I;
	}

	@Override
	public Image getImage(final short id) {
		if (id >= 0 && id < 128)
			return _builtIn[id];
		try {
			// The provider result is returned as is, with no null check, unlike Creature.
			return this.imageProvider.getEntityAsImage(this.categoryName, id);
		} catch (UnknownEntityException uee) {
			LoggingManager.info(ImageProvider.class, "ITEM getImage() failed, probably due to invalid imageID");
			return _builtIn[0];
		} catch (IOException ioe) {
			LoggingManager.warn(ImageProvider.class, ioe.getMessage());
			return _builtIn[0];
		}
	}

	@Override
	public Image getAnonymous() {
		return anon;
	}
}
