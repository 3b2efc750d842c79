// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): a ScriptContextListener to subclass.
package com.teamdev.jxbrowser.chromium.events;

public abstract class ScriptContextAdapter implements ScriptContextListener {
	@Override
	public void onScriptContextCreated(ScriptContextEvent event) {
	}
}
