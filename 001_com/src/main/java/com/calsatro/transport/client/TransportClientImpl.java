package com.calsatro.transport.client;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.transport.SocketLink;
import com.calsatro.transport.exceptions.AuthenticationException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** The player's connection to a judge over TCP; the judge's calls run on the receiver. */
public class TransportClientImpl extends AbstractTransportClient {
	private final String _version;

	public TransportClientImpl(String version, Object receiver, Class<? extends ClientToServerStub> stubClass) {
		super(version, receiver, stubClass);
		_version = version;
	}

	/** Drops any earlier connection, connects, sends the LogonID and waits (timeoutMillis) for the answer. */
	@Override
	public synchronized void initiateServerConnection(LogonID id, String ip, int port, long timeoutMillis)
			throws IOException, AuthenticationException {
		disconnect();
		Socket socket = new Socket();
		SocketLink link;
		try {
			socket.connect(new InetSocketAddress(ip, port), (int) timeoutMillis);
			link = new SocketLink(socket);
		} catch (IOException | RuntimeException e) {
			socket.close();
			throw e;
		}
		logon(link, id, timeoutMillis, ip + ":" + port);
	}

	@Override
	public String toString() {
		return "TransportClientImpl " + _version + (isConnected() ? " connected via " + accessLink() : " not connected");
	}
}
