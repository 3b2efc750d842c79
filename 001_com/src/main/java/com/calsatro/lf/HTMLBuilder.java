package com.calsatro.lf;

/**
 * Builds a piece of HTML for a Swing label or tooltip.
 */
public class HTMLBuilder {
	protected final StringBuilder _buf = new StringBuilder("<html>");

	public HTMLBuilder append(Object text) {
		_buf.append(text);
		return this;
	}

	public HTMLBuilder bold(Object text) {
		_buf.append("<b>").append(text).append("</b>");
		return this;
	}

	public HTMLBuilder italic(Object text) {
		_buf.append("<i>").append(text).append("</i>");
		return this;
	}

	public HTMLBuilder br() {
		_buf.append("<br>");
		return this;
	}

	/**
	 * @param count the number of non-breaking spaces
	 */
	public HTMLBuilder blank(int count) {
		for (int i = 0; i < count; i++)
			_buf.append("&nbsp;");
		return this;
	}

	public String conclude() {
		return _buf + "</html>";
	}
}
