package com.calsatro.d20.common.util;

import java.awt.Image;

/**
 * Serves the images of the resource store; here, the creatures' images by id.
 */
public abstract class ImageProvider {
	public abstract Image getCreatureImage(short id);
}
