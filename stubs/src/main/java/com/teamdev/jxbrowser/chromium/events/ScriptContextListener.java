// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): told when a page's script context is ready.
package com.teamdev.jxbrowser.chromium.events;

public interface ScriptContextListener {
	/**
	 * Called on the FX thread each time a page finishes loading, before anything else uses it.
	 */
	void onScriptContextCreated(ScriptContextEvent event);
}
