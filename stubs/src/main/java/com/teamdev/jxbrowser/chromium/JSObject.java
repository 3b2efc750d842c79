// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): a script object, such as window.
package com.teamdev.jxbrowser.chromium;

public class JSObject {
	private final Browser _browser;
	private final netscape.javascript.JSObject _object;

	JSObject(Browser browser, netscape.javascript.JSObject object) {
		_browser = browser;
		_object = object;
	}

	/**
	 * Sets a property. A Java object is handed to the page as is (its public methods callable
	 * from script) and kept reachable until the next page load; a JSONString arrives parsed.
	 */
	public boolean setProperty(String name, Object value) {
		return FxCalls.call(() -> {
			if (value instanceof JSONString) {
				netscape.javascript.JSObject json = (netscape.javascript.JSObject) _browser.engine().executeScript("JSON");
				_object.setMember(name, json.call("parse", ((JSONString) value).getValue()));
			} else {
				_browser.hold(value);
				_object.setMember(name, value);
			}
			return Boolean.TRUE;
		});
	}
}
