// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): how a browser is drawn.
package com.teamdev.jxbrowser.chromium;

/**
 * Both kinds are drawn by the same JavaFX WebView here; the kind is kept for logging.
 */
public enum BrowserType {
	LIGHTWEIGHT,
	HEAVYWEIGHT
}
