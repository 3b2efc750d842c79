package com.calsatro.lf;

/**
 * Builds the HTML text of a tooltip.
 */
public class HTMLTooltip {
	private final StringBuilder _buf = new StringBuilder("<html>");

	public HTMLTooltip append(String text) {
		_buf.append(text);
		return this;
	}

	public void ulOn() {
		_buf.append("<ul>");
	}

	public void ulOff() {
		_buf.append("</ul>");
	}

	public HTMLTooltip li() {
		_buf.append("<li>");
		return this;
	}

	public String conclude() {
		return _buf.append("</html>").toString();
	}
}
