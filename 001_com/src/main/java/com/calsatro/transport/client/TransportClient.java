package com.calsatro.transport.client;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.transport.exceptions.AuthenticationException;

import java.io.IOException;

/** The player's connection to a judge: log on, reach the judge through the stub, disconnect. */
public interface TransportClient {
	/** Connects and logs on; an unknown host is an UnknownHostException, a refusal an AuthenticationException. */
	void initiateServerConnection(LogonID id, String ip, int port, long timeoutMillis)
			throws IOException, AuthenticationException;

	/** The stub for calling the judge, once connected. */
	Object accessStub();

	void disconnect();

	boolean isConnected();
}
