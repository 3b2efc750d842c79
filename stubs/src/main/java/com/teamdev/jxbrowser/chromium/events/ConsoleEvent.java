// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): one console message of a page.
package com.teamdev.jxbrowser.chromium.events;

import java.util.EventObject;

import com.teamdev.jxbrowser.chromium.Browser;

public class ConsoleEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String _message;

	public ConsoleEvent(Browser browser, String message) {
		super(browser);
		_message = message;
	}

	public String getMessage() {
		return _message;
	}
}
