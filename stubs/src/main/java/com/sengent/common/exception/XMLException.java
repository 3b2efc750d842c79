// Stand-in for the outside helper library com.sengent: a checked error reading or writing XML.
package com.sengent.common.exception;

public class XMLException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLException(String message) {
		super(message);
	}

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
