// Stand-in for the outside helper library com.sengent: building icons from images.
package com.sengent.jadvanced.graphics;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

public final class IconFactory {
	private IconFactory() {
	}

	/**
	 * An icon of the image scaled to size; a null image gives a blank (transparent) icon of that
	 * size. The observer is told as the image loads.
	 */
	public static ImageIcon newImageIcon(Image image, Dimension size, ImageObserver observer) {
		Image scaled = null == image
				? new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB)
				: image.getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
		ImageIcon icon = new ImageIcon(scaled);
		icon.setImageObserver(observer);
		return icon;
	}
}
