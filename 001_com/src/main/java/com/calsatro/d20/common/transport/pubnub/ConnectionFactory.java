package com.calsatro.d20.common.transport.pubnub;

import java.io.IOException;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Makes the channels on the publish/subscribe relay. The relay's address comes from the system
 * properties {@value #PROP_RELAY_HOST} (default {@value #DEFAULT_RELAY_HOST}) and
 * {@value #PROP_RELAY_PORT} (default {@value #DEFAULT_RELAY_PORT}).
 */
public final class ConnectionFactory {

	private static final Logger lg = Logger.getLogger(ConnectionFactory.class);

	public static final String PROP_RELAY_HOST = "d20.relay.host";
	public static final String PROP_RELAY_PORT = "d20.relay.port";
	public static final String DEFAULT_RELAY_HOST = "localhost";
	public static final int DEFAULT_RELAY_PORT = 10111;

	/**
	 * This process's id on the relay.
	 */
	private static final String _uuid = UUID.randomUUID().toString();

	private static RootChannel _rootServer;
	private static RootChannel _rootClient;

	private ConnectionFactory() {
	}

	public static String getUuid() {
		return _uuid;
	}

	public static String getRelayHost() {
		String host = System.getProperty(PROP_RELAY_HOST);
		return host == null || host.isBlank() ? DEFAULT_RELAY_HOST : host.trim();
	}

	public static int getRelayPort() {
		String port = System.getProperty(PROP_RELAY_PORT);
		if (port == null || port.isBlank())
			return DEFAULT_RELAY_PORT;
		try {
			return Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			lg.error("Bad " + PROP_RELAY_PORT + " '" + port + "', using " + DEFAULT_RELAY_PORT);
			return DEFAULT_RELAY_PORT;
		}
	}

	/**
	 * A new channel with its own connection. It connects at once if it can; if the relay cannot be
	 * reached, the error is logged and the channel tries again on first use (publish then throws).
	 */
	public static Channel createChannel(String channelId, boolean isServer) {
		if (channelId == null || channelId.isEmpty())
			throw new IllegalArgumentException("channelId is empty");
		if (RootChannel.ROOT_CHANNEL_ID.equals(channelId))
			throw new IllegalArgumentException("Reserved channel id: " + channelId);

		Channel channel = new Channel(channelId, isServer, _uuid, getRelayHost(), getRelayPort());
		try {
			channel.open();
		} catch (IOException e) {
			lg.error("Channel " + channelId + " is not connected yet: " + e.getMessage());
		}
		return channel;
	}

	/**
	 * The root channel for the role, one per process; a new one after {@link RootChannel#shutdown()}.
	 */
	public static synchronized RootChannel getRootChannel(boolean isServer) {
		if (isServer) {
			if (_rootServer == null || _rootServer.isShutdown())
				_rootServer = new RootChannel(true, _uuid, getRelayHost(), getRelayPort());
			return _rootServer;
		}
		if (_rootClient == null || _rootClient.isShutdown())
			_rootClient = new RootChannel(false, _uuid, getRelayHost(), getRelayPort());
		return _rootClient;
	}
}
