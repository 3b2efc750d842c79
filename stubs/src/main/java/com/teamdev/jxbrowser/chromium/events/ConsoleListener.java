// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): told of a page's console output.
package com.teamdev.jxbrowser.chromium.events;

public interface ConsoleListener {
	void onMessage(ConsoleEvent event);
}
