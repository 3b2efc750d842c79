// Stand-in for the outside helper library com.sengent: the user backed out of a choice or dialog.
package com.sengent.common.control.exception;

public class UserCancelledException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserCancelledException() {
		super("Cancelled by the user");
	}

	public UserCancelledException(String message) {
		super(message);
	}
}
