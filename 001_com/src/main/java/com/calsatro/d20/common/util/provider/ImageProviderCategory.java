/*
 * Base for per-category image lookups. Each subclass binds a category code to a shared
 * ImageProvider, and every accessor answers ids 0 to 127 with a placeholder without asking the
 * provider. Other ids are requested by category and id. An unknown id or an I/O failure is logged
 * and replaced by the placeholder, or by null for raw data. Subclasses change the placeholder by
 * overriding buildAnonymous, which getBufferedImage and getImageIcon call on each use.
 */
package com.calsatro.d20.common.util.provider;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.res.UnknownEntityException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;

public abstract class ImageProviderCategory {

	/**
	 * Built once when the class loads, so the font lookup in buildCommonAnonymous runs at that
	 * point and all categories share this one instance.
	 */
	protected static Image COMMON_ANONYMOUS = buildCommonAnonymous();
	protected final ImageProvider imageProvider;
	/**
	 * Category code sent to the provider with each id, such as "CTR", "FLR" or "ITEM" from the
	 * subclasses.
	 */
	protected String categoryName;

	protected ImageProviderCategory(final ImageProvider imageProvider, final String categoryName) {
		this.imageProvider = imageProvider;
		this.categoryName = categoryName;
	}

	private static Image buildCommonAnonymous() {
		// Draws a black 64 by 64 disc with a red "?" label at (33,24).
		final Image I = JAdvImageFactory.newImageARGB(64, 64);
		final Graphics g = I.getGraphics();
		final int x = 32;
		final int y = x - 8;
		final Font F1 = D20LF.F.menu(64);
		final String MSG = "?";
		g.setColor(Color.BLACK);
		g.fillOval(0, 0, 64, 64);
		JAdvImageFactory.paintLabel(g, x + 1, y, "?", F1, Color.RED);
		return I;
	}

	protected Image buildAnonymous() {
		return COMMON_ANONYMOUS;
	}

	public Image getImage(final short id) {
		// The range 0 to 127 is reserved for built-in images and never reaches the provider.
		if (id >= 0 && id < 128)
			return COMMON_ANONYMOUS;
		try {
			// The provider result is returned as is, including null.
			return this.imageProvider.getEntityAsImage(this.categoryName, id);
		} catch (UnknownEntityException uee) {
			LoggingManager.info(ImageProvider.class, this.categoryName + " getImage() failed, probably due to invalid imageID");
			return COMMON_ANONYMOUS;
		} catch (IOException ioe) {
			LoggingManager.warn(ImageProvider.class, ioe.getMessage());
			return COMMON_ANONYMOUS;
		}
	}

	public BufferedImage getBufferedImage(final short id) {
		if (id >= 0 && id < 128)
			return (BufferedImage) buildAnonymous();
		try {
			return (BufferedImage) this.imageProvider.getEntityAsImage(this.categoryName, id);
		} catch (UnknownEntityException uee) {
			LoggingManager.info(ImageProvider.class, this.categoryName + " getImage() failed, probably due to invalid imageID");
			return (BufferedImage) buildAnonymous();
		} catch (IOException ioe) {
			LoggingManager.warn(ImageProvider.class, ioe.getMessage());
			return (BufferedImage) buildAnonymous();
		}
	}

	public ImageIcon getImageIcon(final short id) {
		// A new icon wrapping the anonymous image is created on every call, even when the provider
		// then succeeds.
		final ImageIcon imageIcon = new ImageIcon(buildAnonymous());
		if (id >= 0 && id < 128) return imageIcon;
		try {
			return this.imageProvider.getImageIcon(this.categoryName, id);
		} catch (UnknownEntityException uee) {
			LoggingManager.info(ImageProvider.class, this.categoryName + " getImage() failed, probably due to invalid imageID");
			return imageIcon;
		} catch (IOException ioe) {
			LoggingManager.warn(ImageProvider.class, ioe.getMessage());
			return imageIcon;
		}
	}

	public byte[] getRawEntityData(final short id) {
		byte[] bytes = null;
		// Reserved ids and failed lookups both return null, so callers must handle null.
		if (id >= 0 && id < 128) return bytes;
		try {
			return this.imageProvider.getRawEntityData(this.categoryName, id);
		} catch (UnknownEntityException uee) {
			LoggingManager.info(ImageProvider.class, this.categoryName + " getImage() failed, probably due to invalid imageID");
			return bytes;
		} catch (IOException ioe) {
			LoggingManager.warn(ImageProvider.class, ioe.getMessage());
			return bytes;
		}
	}

	/**
	 * Returns the shared placeholder unless a subclass overrides this method.
	 */
	public Image getAnonymous() {
		return COMMON_ANONYMOUS;
	}
}
