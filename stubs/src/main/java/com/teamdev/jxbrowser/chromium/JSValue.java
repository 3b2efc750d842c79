// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): a value a script returned.
package com.teamdev.jxbrowser.chromium;

public class JSValue {
	private final Browser _browser;
	private final Object _value;

	JSValue(Browser browser, Object value) {
		_browser = browser;
		_value = value;
	}

	/**
	 * The value as a script object; throws IllegalStateException when it is not one.
	 */
	public JSObject asObject() {
		if (_value instanceof netscape.javascript.JSObject)
			return new JSObject(_browser, (netscape.javascript.JSObject) _value);
		throw new IllegalStateException("Not a JavaScript object: " + _value);
	}

	/**
	 * The value as text: a string as it is, null for null, and any other value in its string form
	 * (WebView reports undefined as the text "undefined").
	 */
	public String getStringValue() {
		return null == _value ? null : String.valueOf(_value);
	}
}
