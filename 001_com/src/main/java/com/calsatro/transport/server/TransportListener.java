package com.calsatro.transport.server;

/** Told when a player has logged on and when it is gone; called on the transport's threads. */
public interface TransportListener {
	void clientAuthenticated(ConnectionToClient.ClientKey key);

	void clientDisconnected(ConnectionToClient.ClientKey key);
}
