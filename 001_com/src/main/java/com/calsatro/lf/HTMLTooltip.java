package com.calsatro.lf;

/**
 * HTML for a tooltip; long text is wrapped to a fixed width.
 */
public class HTMLTooltip extends HTMLBuilder {
	private static final int WIDTH = 300;

	public HTMLTooltip fixWidth(String text) {
		_buf.append("<div style='width:").append(WIDTH).append("px'>").append(text).append("</div>");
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
}
