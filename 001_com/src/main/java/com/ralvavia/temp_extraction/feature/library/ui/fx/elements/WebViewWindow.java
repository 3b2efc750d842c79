package com.ralvavia.temp_extraction.feature.library.ui.fx.elements;

import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

/**
 * A window showing a piece of HTML, such as a feature's description. Build and show it on the FX
 * thread.
 */
public class WebViewWindow extends Stage {

	public WebViewWindow(String html) {
		WebView view = new WebView();
		view.getEngine().loadContent(null == html ? "" : html);
		setScene(new Scene(view, 480, 360));
		setAlwaysOnTop(true);
	}
}
