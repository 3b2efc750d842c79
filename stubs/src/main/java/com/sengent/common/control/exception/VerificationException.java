// Stand-in for the outside helper library com.sengent: user input failed a check; shown to the user.
package com.sengent.common.control.exception;

public class VerificationException extends UserVisibleException {
	private static final long serialVersionUID = 1L;

	public VerificationException(String message) {
		super(message);
	}

	public VerificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
