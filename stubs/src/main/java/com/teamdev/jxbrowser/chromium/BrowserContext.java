// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): data shared by browsers.
package com.teamdev.jxbrowser.chromium;

import java.io.File;

/**
 * Browsers made with the same context keep cookies, local storage and cache in the same
 * folder (the WebEngine user data directory).
 */
public class BrowserContext {
	private final BrowserContextParams _params;

	public BrowserContext(BrowserContextParams params) {
		_params = params;
	}

	File storageDirectory() {
		return null == _params ? null : _params.storageDirectory();
	}
}
