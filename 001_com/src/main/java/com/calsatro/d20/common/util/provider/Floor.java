/*
 * Supplies floor tiles for the "FLR" category from a 256 entry palette of solid colours, laid out
 * as 16 rows of 16 and backed by 2 by 2 filled images. The constructor builds the palette and
 * tiles before it builds the error and anonymous images. Ids inside the palette are answered
 * locally, and other ids go to the shared ImageProvider. A provider failure yields a red "?" label
 * image, and a null result yields the anonymous floor image.
 */
package com.calsatro.d20.common.util.provider;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.res.UnknownEntityException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class Floor extends ImageProviderCategory {

	public static final short NUM_PATTERNS = 256;
	private static final short SQRT_OF_NUM_RESERVED = 16;
	/**
	 * 16 squared gives 256 reserved colour ids, 0 to 255.
	 */
	public static final short NUM_RESERVED_COLORS = (short) (SQRT_OF_NUM_RESERVED * SQRT_OF_NUM_RESERVED);

	/**
	 * Static, so each new Floor replaces the image that every instance returns.
	 */
	private static Image IMG_ANON_FLOOR;

	private final Image _imgError;
	private Color[] _colors;
	private Image[] _tiles;
	private Image[] _patterns;

	public Floor(final ImageProvider provider) {
		super(provider, "FLR");
		buildColors();
		buildPatterns();
		_imgError = JAdvImageFactory.newLabelImage("?", D20LF.F.common(10), Color.RED);
		IMG_ANON_FLOOR = buildAnonymous();
	}

	public Color[] get_colors() {
		return _colors;
	}

	@Override
	protected Image buildAnonymous() {
		final Dimension S = new Dimension(2, 2);
		final BufferedImage I = JAdvImageFactory.newImageARGB(S.width, S.height);
		final Graphics2D g2 = (Graphics2D) I.getGraphics();
		g2.setColor(Color.LIGHT_GRAY);
		g2.drawLine(0, 0, 1, 1);
		g2.setColor(Color.GRAY);
		g2.drawLine(0, 1, 1, 0);
		return I;
	}

	private void buildColors() {
		_colors = new Color[NUM_RESERVED_COLORS];
		// Pre-filling with black means any slot not set below stays black, for example slots 11 to
		// 15 of row 0.
		for (int i = 0; i < NUM_RESERVED_COLORS; i++)
			_colors[i] = Color.BLACK;

		int i = 0;
		// Row 0 holds eleven named colours in slots 0 to 10.
		_colors[i++] = Color.BLACK;
		_colors[i++] = Color.WHITE;
		_colors[i++] = D20LF.C.paper();
		_colors[i++] = Color.LIGHT_GRAY;
		_colors[i++] = Color.GRAY;
		_colors[i++] = Color.DARK_GRAY;

		_colors[i++] = Color.RED;
		_colors[i++] = Color.GREEN;
		_colors[i++] = Color.BLUE;
		_colors[i++] = Color.YELLOW;
		_colors[i++] = Color.ORANGE;

		// Rows 1 to 15 each get one base colour, which uses all 15 rows left after row 0.
		int row = 1;
		floodRow(new Color(255, 0, 0), row++);
		floodRow(new Color(255, 255, 0), row++);
		floodRow(new Color(0, 255, 0), row++);
		floodRow(new Color(0, 255, 255), row++);
		floodRow(new Color(0, 0, 255), row++);
		floodRow(new Color(255, 0, 255), row++);

		floodRow(new Color(255, 128, 128), row++);
		floodRow(new Color(128, 255, 128), row++);
		floodRow(new Color(128, 128, 255), row++);

		floodRow(new Color(0, 128, 255), row++);
		floodRow(new Color(255, 0, 128), row++);
		floodRow(new Color(128, 255, 0), row++);
		floodRow(new Color(255, 128, 0), row++);
		floodRow(new Color(0, 255, 128), row++);

		floodRow(new Color(255, 255, 255), row++);

		// Each palette entry gets its own 2 by 2 solid tile at the same index, so id 17 draws
		// colour 17.
		_tiles = new Image[NUM_RESERVED_COLORS];
		for (i = 0; i < NUM_RESERVED_COLORS; i++)
			_tiles[i] = JAdvImageFactory.newFilled(2, 2, _colors[i]);
	}

	private void buildPatterns() {
		_patterns = new Image[NUM_PATTERNS];
	}

	// Fills one row of the palette with shades fading from the given color toward black.
	private void floodRow(final Color c, final int row) {
		// Row 3, for example, starts at index 48 and fills 48 to 63.
		final int rowAdjust = row * SQRT_OF_NUM_RESERVED;

		for (int i = 0; i < SQRT_OF_NUM_RESERVED; i++) {
			final int r = c.getRed();
			final int g = c.getGreen();
			final int b = c.getBlue();
			// The ratio falls from 1.0 at i 0 to 0.109375 at i 15, so pure red 255 ends as (int)
			// 27.89 = 27; the 0.05 term keeps the darkest shade above black.
			final float ratio = (1.0f - ((float) i / (float) SQRT_OF_NUM_RESERVED)) * 0.95f + 0.05f;

			_colors[i + rowAdjust] = new Color((int) (r * ratio), (int) (g * ratio), (int) (b * ratio));
		}
	}

	@Override
	public Image getImage(final short id) {
		// Negative ids skip the local tables and go straight to the provider.
		if (id >= 0) {
			if (id < NUM_RESERVED_COLORS)
				return _tiles[id];
			if (id - NUM_RESERVED_COLORS < _patterns.length)
				throw new UnsupportedOperationException("Patterns todo");
		}
		try {
			final Image cached = this.imageProvider.getEntityAsImage(this.categoryName, id);
			if (null != cached)
				return cached;
			else
				LoggingManager.warn(ImageProvider.class, "Failed to get FLR image for: " + id);
		} catch (UnknownEntityException uee) {
			LoggingManager.info(ImageProvider.class, this.categoryName + " getImage() failed, probably due to invalid imageID");
			// Unknown ids and read failures both yield the red question-mark image rather than the
			// anonymous floor.
			return _imgError;
		} catch (IOException ioe) {
			LoggingManager.info(ImageProvider.class, ioe.getMessage());
			return _imgError;
		}
		return IMG_ANON_FLOOR;
	}

	@Override
	public Image getAnonymous() {
		// Builds the shared image here only when no constructor has set it yet.
		if (IMG_ANON_FLOOR == null) {
			IMG_ANON_FLOOR = buildAnonymous();
		}
		return IMG_ANON_FLOOR;
	}
}
