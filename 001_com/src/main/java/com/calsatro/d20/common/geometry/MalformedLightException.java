package com.calsatro.d20.common.geometry;

/**
 * A light's text form could not be read.
 */
public class MalformedLightException extends Exception {
	private static final long serialVersionUID = 1L;

	public MalformedLightException(String message) {
		super(message);
	}
}
