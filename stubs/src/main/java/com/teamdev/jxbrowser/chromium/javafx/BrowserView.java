// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): the FX node showing a Browser.
package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.Browser;

import javafx.scene.layout.StackPane;

/**
 * A pane holding the browser's WebView, which grows with the pane.
 */
public class BrowserView extends StackPane {
	public BrowserView(Browser browser) {
		getChildren().add(browser.getWebView());
	}
}
