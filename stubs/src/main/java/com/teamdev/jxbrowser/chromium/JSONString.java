// Stand-in for the outside browser engine com.teamdev.jxbrowser (over JavaFX WebView): JSON text given to a page.
package com.teamdev.jxbrowser.chromium;

/**
 * Given to JSObject.setProperty, the text is parsed, so the page sees an object, not a string.
 */
public class JSONString {
	private final String _value;

	public JSONString(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

	@Override
	public String toString() {
		return _value;
	}
}
