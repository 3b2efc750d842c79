package com.calsatro.res;

/**
 * No entity of that category and id is held in the resource store.
 */
public class UnknownEntityException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnknownEntityException(String message) {
		super(message);
	}
}
