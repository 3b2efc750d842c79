/*
 * A serializable name-and-address pair the judge can send. browseLocal hands the address to the
 * desktop's default browser.
 */
package com.ralvavia.common.hyperlink;

import java.awt.Desktop;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * A named link the judge can trigger, opened in the local browser.
 */
public class D20Hyperlink implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger lg = Logger.getLogger(D20Hyperlink.class);

	private final String _name;
	private final String _uri;

	public D20Hyperlink(String name, String uri) {
		_name = name;
		_uri = uri;
	}

	public String getName() {
		return _name;
	}

	public String getUri() {
		return _uri;
	}

	/**
	 * The caller never sees a failure: a missing browser, a malformed address (URI.create throws
	 * IllegalArgumentException) or an IOException is only logged.
	 */
	public void browseLocal() {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			lg.warn("No browser to open " + _uri);
			return;
		}
		try {
			Desktop.getDesktop().browse(URI.create(_uri));
		} catch (IOException | IllegalArgumentException e) {
			lg.warn("Failed to open " + _uri, e);
		}
	}
}
