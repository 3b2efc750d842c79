package com.calsatro.transport.exceptions;

/** A logon was refused: wrong password, another version, or the judge turned the player away. */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
