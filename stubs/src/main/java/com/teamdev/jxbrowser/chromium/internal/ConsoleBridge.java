// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): carries console calls from a page to Java.
package com.teamdev.jxbrowser.chromium.internal;

import java.util.function.Consumer;

/**
 * Set on the page's window and called from the page's script, so it must be public.
 */
public final class ConsoleBridge {
	private final Consumer<String> _sink;

	public ConsoleBridge(Consumer<String> sink) {
		_sink = sink;
	}

	public void message(String text) {
		_sink.accept(text);
	}
}
