// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): a page's script context was created.
package com.teamdev.jxbrowser.chromium.events;

import java.util.EventObject;

import com.teamdev.jxbrowser.chromium.Browser;

public class ScriptContextEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ScriptContextEvent(Browser browser) {
		super(browser);
	}

	public Browser getBrowser() {
		return (Browser) getSource();
	}
}
