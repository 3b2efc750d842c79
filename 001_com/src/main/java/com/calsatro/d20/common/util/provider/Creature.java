/*
 * Supplies creature images for the "CTR" category. Ids 0 to 127 map to a placeholder drawn in this
 * class, and any other id is fetched from the shared ImageProvider. When that lookup returns null
 * or throws, the placeholder is used instead. The constructor fills the built-in table once, so
 * later lookups reuse the same image instance.
 */
package com.calsatro.d20.common.util.provider;

import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.res.UnknownEntityException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class Creature extends ImageProviderCategory {

    /**
     * Table of 128 slots indexed by id and filled by buildBuiltIn; every slot references the
     * single image held in slot 0.
     */
    private Image[] _builtIn;

    public Creature(final ImageProvider provider) {
        super(provider, "CTR");
        buildBuiltIn();
    }

    @Override
    protected Image buildAnonymous() {
        // Draws a 64 by 64 ARGB placeholder: a gray triangle with a 3 pixel dark outline, overlaid
        // by a light gray circle.
        final Dimension S = new Dimension(64, 64);
        final BufferedImage I = JAdvImageFactory.newImageARGB(S.width, S.height);
        final Graphics2D g2 = (Graphics2D) I.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The triangle corners are (1,63), (32,32) and (63,63), so the apex sits at the image
        // centre and the base spans the bottom edge.
        final int[] xp = { 1, S.width / 2, S.width - 1 };
        final int[] yp = { S.height - 1, S.height / 2, S.height - 1 };
        final Shape s = new Polygon(xp, yp, 3);
        g2.setStroke(new BasicStroke(3));
        g2.setColor(Color.GRAY);
        g2.fill(s);
        g2.setColor(Color.DARK_GRAY);
        g2.draw(s);
        g2.setColor(Color.GRAY);
        g2.setColor(Color.LIGHT_GRAY);
        // The circle starts at (16,16) with width and height 31, which centres it over the
        // triangle apex.
        g2.fillOval(S.width / 4, S.height / 4, S.width / 2 - 1, S.height / 2 - 1);
        g2.setColor(Color.DARK_GRAY);
        g2.drawOval(S.width / 4, S.height / 4, S.width / 2 - 1, S.height / 2 - 1);
        return I;
    }

    // Every built-in id shares the anonymous creature image.
    public void buildBuiltIn() {
        // Only slot 0 calls buildAnonymous; the loop copies that reference into slots 1 to 127.
        _builtIn = new Image[128];
        int i = 0;
        _builtIn[i++] = buildAnonymous();
        for (; i < 128; i++)
            _builtIn[i] = _builtIn[0];
    }

    @Override
    public Image getImage(final short id) {
        // Ids 0 to 127 never reach the provider; a negative id, or one of 128 or more such as 200,
        // does.
        if (id >= 0 && id < 128)
            return _builtIn[id];
        try {
            final Image cached = this.imageProvider.getEntityAsImage(this.categoryName, id);
            if (null != cached) {
                return cached;
            } else {
                // After this warning a null result falls through to the placeholder below.
                LoggingManager.warn(ImageProvider.class, "Unexpected null image for creature: " + id);
            }
        } catch (UnknownEntityException uee) {
            LoggingManager.info(ImageProvider.class, this.categoryName + " getImage() failed, probably due to invalid imageID");
        } catch (IOException ioe) {
            LoggingManager.warn(ImageProvider.class, ioe.getMessage());
        } catch (Exception e) {
            // Any other exception is logged as severe and not propagated, so the caller gets the
            // placeholder instead.
            LoggingManager.severe(ImageProvider.class, "Unexpected issue", e);
        }
        return _builtIn[0];
    }

    @Override
    public Image getAnonymous() {
        return _builtIn[0];
    }
}
