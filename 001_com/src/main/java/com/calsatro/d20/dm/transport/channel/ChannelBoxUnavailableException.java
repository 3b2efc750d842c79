package com.calsatro.d20.dm.transport.channel;

import com.calsatro.transport.server.ConnectionToClient;

/**
 * No player is connected under the key.
 */
public class ChannelBoxUnavailableException extends Exception {
	public ChannelBoxUnavailableException(ConnectionToClient.ClientKey key) {
		super("No player connected as " + key);
	}
}
