// Stand-in for the outside helper library com.sengent: small image and text-label drawing helpers.
package com.sengent.jadvanced.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;

/**
 * A label is one line of text placed by its centre: (x, y) is the middle of the box that runs
 * from the font's ascent line to its descent line.
 */
public final class JAdvImageFactory {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private JAdvImageFactory() {
	}

	public static BufferedImage newImageARGB(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public static BufferedImage newFilled(int width, int height, Color color) {
		BufferedImage img = newImageARGB(width, height);
		Graphics2D g = img.createGraphics();
		try {
			g.setColor(color);
			g.fillRect(0, 0, width, height);
		} finally {
			g.dispose();
		}
		return img;
	}

	/**
	 * An image just big enough for the label, drawn in the colour on a transparent background.
	 */
	public static BufferedImage newLabelImage(String label, Font font, Color color) {
		Rectangle box = labelRect(0, 0, label, font, FRC);
		BufferedImage img = newImageARGB(Math.max(1, box.width), Math.max(1, box.height));
		Graphics2D g = img.createGraphics();
		try {
			paintLabel(g, box.width / 2, box.height / 2, label, font, color);
		} finally {
			g.dispose();
		}
		return img;
	}

	public static Rectangle getLabelRect(int x, int y, String label, Font font) {
		return labelRect(x, y, label, font, FRC);
	}

	public static void paintLabel(Graphics g, int x, int y, String label, Font font, Color color) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(font);
			g2.setColor(color);
			FontRenderContext frc = g2.getFontRenderContext();
			Rectangle box = labelRect(x, y, label, font, frc);
			LineMetrics lm = font.getLineMetrics(label, frc);
			g2.drawString(label, (float) box.x, box.y + lm.getAscent());
		} finally {
			g2.dispose();
		}
	}

	private static Rectangle labelRect(int x, int y, String label, Font font, FontRenderContext frc) {
		LineMetrics lm = font.getLineMetrics(label, frc);
		int w = (int) Math.ceil(font.getStringBounds(label, frc).getWidth());
		int h = (int) Math.ceil(lm.getAscent() + lm.getDescent());
		return new Rectangle(x - w / 2, y - h / 2, w, h);
	}
}
