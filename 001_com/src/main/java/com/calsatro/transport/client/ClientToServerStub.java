package com.calsatro.transport.client;

import com.calsatro.transport.Link;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.exceptions.TransportException;

import java.lang.reflect.InvocationTargetException;

/** Base of the player's stubs for the judge: each call goes to the judge's receiver for this player. */
public abstract class ClientToServerStub {
	private final TransportClient _client;

	protected ClientToServerStub(TransportClient client) {
		_client = client;
	}

	/**
	 * Runs the statement on the judge's receiver and waits for the result (timeoutMillis -1 = no limit).
	 * A dead connection or a timeout is a TransportException; an exception thrown by the judge's method
	 * is the cause of the InvocationTargetException.
	 */
	protected Object invokeServerMethod(RemoteStatement stmt, int timeoutMillis)
			throws TransportException, InvocationTargetException {
		Link link = _client instanceof AbstractTransportClient ? ((AbstractTransportClient) _client).accessLink() : null;
		if (link == null)
			throw new TransportException("Not connected to a judge: " + stmt.getMethodName());
		return link.call(stmt, timeoutMillis, true);
	}
}
