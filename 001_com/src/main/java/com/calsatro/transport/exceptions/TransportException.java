package com.calsatro.transport.exceptions;

/**
 * A call across the judge-player link failed: no connection, a timeout, or a failure to send.
 */
public class TransportException extends Exception {
	public TransportException(String message) {
		super(message);
	}

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
