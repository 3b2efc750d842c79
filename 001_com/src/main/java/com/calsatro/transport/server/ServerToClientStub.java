package com.calsatro.transport.server;

import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.exceptions.TransportException;

import java.lang.reflect.InvocationTargetException;

/** Base of the judge's stubs for one player: each call goes to that player's receiver. */
public abstract class ServerToClientStub {
	private final TransportServer _server;
	private final ConnectionToClient.ClientKey _key;

	protected ServerToClientStub(TransportServer server, ConnectionToClient.ClientKey key) {
		_server = server;
		_key = key;
	}

	public ConnectionToClient.ClientKey accessClientKey() {
		return _key;
	}

	/**
	 * Runs the statement on the player's receiver. waitForResult: true waits for the result (up to
	 * timeoutMillis, -1 = no limit) and returns it; false returns null once sent, and the player only
	 * logs what its method throws. showActivity: tells the server's activity listeners the player is
	 * busy for the length of the call. A dead connection or a timeout is a TransportException; an
	 * exception thrown by the player's method is the cause of the InvocationTargetException.
	 */
	protected Object invokeClientMethod(RemoteStatement stmt, int timeoutMillis, boolean waitForResult,
			boolean showActivity) throws TransportException, InvocationTargetException {
		ConnectionToClient connection = _server.accessConnection(_key);
		if (connection == null)
			throw new TransportException("Player " + _key + " is not connected");
		if (showActivity)
			_server.fireActivity(_key, true);
		try {
			return connection._link.call(stmt, timeoutMillis, waitForResult);
		} finally {
			if (showActivity)
				_server.fireActivity(_key, false);
		}
	}
}
