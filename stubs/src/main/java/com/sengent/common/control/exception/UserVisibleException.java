// Stand-in for the outside helper library com.sengent: a checked error whose message is meant for the user.
package com.sengent.common.control.exception;

public class UserVisibleException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserVisibleException(String message) {
		super(message);
	}

	public UserVisibleException(String message, Throwable cause) {
		super(message, cause);
	}
}
