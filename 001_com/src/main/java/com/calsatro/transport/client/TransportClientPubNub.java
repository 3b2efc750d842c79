package com.calsatro.transport.client;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.common.transport.pubnub.Channel;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.transport.ChannelLink;
import com.calsatro.transport.exceptions.AuthenticationException;

import java.io.IOException;
import java.util.UUID;

/** The player's connection to a judge over the relay's game channel; the judge's calls run on the receiver. */
public class TransportClientPubNub extends AbstractTransportClient {
	private final Channel _channel;
	private final String _serverUuid;

	/** Calls the judge through a DMStubOnPC. */
	public TransportClientPubNub(Object receiver, Channel channel, String serverUuid) {
		this(receiver, channel, serverUuid, DMStubOnPC.class);
	}

	public TransportClientPubNub(Object receiver, Channel channel, String serverUuid,
			Class<? extends ClientToServerStub> stubClass) {
		super(null, receiver, stubClass);
		_channel = channel;
		_serverUuid = serverUuid;
	}

	/**
	 * Drops any earlier connection, sends the LogonID to the judge on the channel and waits
	 * (timeoutMillis) for the answer; ip and port are not used. Each connection has a uuid of its own.
	 */
	@Override
	public synchronized void initiateServerConnection(LogonID id, String ip, int port, long timeoutMillis)
			throws IOException, AuthenticationException {
		disconnect();
		String uuid = _channel.getUuid() + "/" + UUID.randomUUID();
		logon(new ChannelLink(_channel, uuid, _serverUuid), id, timeoutMillis, "session " + _channel.getChannelId());
	}

	@Override
	public String toString() {
		return "TransportClientPubNub " + _channel + (isConnected() ? " connected via " + accessLink() : " not connected");
	}
}
