package com.calsatro.transport.client;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.transport.Link;
import com.calsatro.transport.Message;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/** What a player's connection does once it has a link to the judge, whatever the link moves over. */
public abstract class AbstractTransportClient implements TransportClient {
	private static final Logger lg = Logger.getLogger(AbstractTransportClient.class);

	private final String _version;
	private final Object _receiver;
	private final Class<? extends ClientToServerStub> _stubClass;
	private volatile Link _link;
	private volatile ClientToServerStub _stub;

	/** version: the one the judge must answer with; null for the LogonID's. */
	protected AbstractTransportClient(String version, Object receiver, Class<? extends ClientToServerStub> stubClass) {
		_version = version;
		_receiver = receiver;
		_stubClass = stubClass;
	}

	/**
	 * Starts the new link, sends the LogonID over it and waits (timeoutMillis) for the judge's answer;
	 * keeps the link if the judge accepts, closes it otherwise. judge names the judge in messages.
	 */
	protected void logon(Link link, LogonID id, long timeoutMillis, String judge) throws IOException, AuthenticationException {
		try {
			link.assignReceiver(_receiver);
			link.start("transport-reader:" + judge);
			Message reply;
			try {
				reply = link.request(Message.Kind.LOGON, id, timeoutMillis);
			} catch (TransportException e) {
				throw new IOException("No Judge answered on " + judge + " (" + e.getMessage() + ")", e);
			}
			if (reply.getKind() == Message.Kind.FAILURE)
				throw new AuthenticationException(((Throwable) reply.getPayload()).getMessage());
			String version = _version == null ? id.getVersion() : _version;
			if (!version.equals(reply.getPayload()))
				throw new AuthenticationException("Version mismatch: Judge " + reply.getPayload() + ", Player " + version);
			_stub = _stubClass == null ? null : createStub();
			_link = link;
			link.assignCloseAction(() -> lg.info("Disconnected from " + judge));
			lg.info("Logged on to " + judge + " as " + id);
		} catch (IOException | AuthenticationException | RuntimeException e) {
			link.close();
			throw e;
		}
	}

	@Override
	public Object accessStub() {
		return _stub;
	}

	@Override
	public void disconnect() {
		Link link = _link;
		_link = null;
		if (link != null)
			link.close();
	}

	@Override
	public boolean isConnected() {
		Link link = _link;
		return link != null && !link.isClosed();
	}

	Link accessLink() {
		return _link;
	}

	private ClientToServerStub createStub() {
		try {
			Constructor<? extends ClientToServerStub> constructor = _stubClass.getDeclaredConstructor(TransportClient.class);
			constructor.setAccessible(true);
			return constructor.newInstance(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + _stubClass.getName(), e);
		}
	}
}
