// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): where a context keeps its data.
package com.teamdev.jxbrowser.chromium;

import java.io.File;

public class BrowserContextParams {
	private final File _storageDirectory;

	public BrowserContextParams(String storageDirectory) {
		_storageDirectory = null == storageDirectory ? null : new File(storageDirectory);
	}

	File storageDirectory() {
		return _storageDirectory;
	}
}
