package com.calsatro.d20.common.util;

/**
 * Hears that an image fetched from the judge has arrived.
 */
public interface RESImageUpdateListener {
	void recognizeUpdatedImage();
}
