package com.calsatro.transport.server;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.common.transport.pubnub.Channel;
import com.calsatro.transport.ChannelLink;
import com.calsatro.transport.Link;
import com.calsatro.transport.Message;
import com.calsatro.transport.SocketLink;
import com.calsatro.transport.activity.ActivityListener;
import com.calsatro.transport.exceptions.AuthenticationException;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.log4j.Logger;

/**
 * The judge's side: accepts players on a TCP port and/or on a relay game channel, checks their logon
 * and keeps one connection each.
 */
public class TransportServer {
	private static final Logger lg = Logger.getLogger(TransportServer.class);

	private static final int LOGON_TIMEOUT_MILLIS = 15000;
	private static final int LOGON_MAX_BYTES = 64 * 1024;
	private static final ObjectInputFilter LOGON_FILTER = ObjectInputFilter.Config.createFilter(
			"maxdepth=5;com.calsatro.transport.Message;com.calsatro.transport.Message$Kind;"
					+ "com.calsatro.d20.common.transport.LogonID;java.lang.Enum;java.lang.String;!*");

	private final String _version;
	private final int _port;
	private final Authenticator _authenticator;
	private final Class<? extends ServerToClientStub> _stubClass;
	private final Function<ConnectionToClient.ClientKey, Object> _receiverFactory;
	private final TransportListener _listener;
	private final Map<ConnectionToClient.ClientKey, ConnectionToClient> _connections = new ConcurrentHashMap<>();
	private final List<ActivityListener> _activityListeners = new CopyOnWriteArrayList<>();
	private volatile ServerSocket _serverSocket;
	private volatile Channel _channel;
	private final Consumer<Object> _channelListener = this::channelLogon;
	private volatile String _serverUuid;

	public TransportServer(String version, int port, Authenticator authenticator,
			Class<? extends ServerToClientStub> stubClass,
			Function<ConnectionToClient.ClientKey, Object> receiverFactory, TransportListener listener) {
		_version = version;
		_port = port;
		_authenticator = authenticator;
		_stubClass = stubClass;
		_receiverFactory = receiverFactory;
		_listener = listener;
	}

	/** Binds the port and accepts players on a daemon thread. */
	public void start() throws IOException {
		_serverSocket = new ServerSocket(_port);
		Thread acceptor = new Thread(this::acceptLoop, "transport-accept:" + _port);
		acceptor.setDaemon(true);
		acceptor.start();
		lg.info("Listening on port " + _port);
	}

	/**
	 * Also accepts players on the game channel: a player's logon is an envelope addressed to
	 * serverUuid (the uuid the judge announces in its ChannelInfo). The channel stays the caller's to close.
	 */
	public void startOnChannel(Channel channel, String serverUuid) {
		_channel = channel;
		_serverUuid = serverUuid;
		channel.subscribe(_channelListener);
		lg.info("Listening on " + channel + " as " + serverUuid);
	}

	public ServerToClientStub accessStub(ConnectionToClient.ClientKey key) {
		ConnectionToClient connection = _connections.get(key);
		return connection == null ? null : connection._stub;
	}

	public Collection<ConnectionToClient.ClientKey> accessClientKeys() {
		return new ArrayList<>(_connections.keySet());
	}

	public void addActivityListener(ActivityListener listener) {
		_activityListeners.add(listener);
	}

	/** Stops accepting and drops every player (each gets its clientDisconnected). */
	public void shutdown() {
		Channel channel = _channel;
		if (channel != null)
			channel.unsubscribe(_channelListener);
		try {
			if (_serverSocket != null)
				_serverSocket.close();
		} catch (IOException e) {
			lg.warn("Closing the server socket", e);
		}
		for (ConnectionToClient connection : _connections.values())
			connection._link.close();
	}

	ConnectionToClient accessConnection(ConnectionToClient.ClientKey key) {
		return _connections.get(key);
	}

	void fireActivity(ConnectionToClient.ClientKey key, boolean busy) {
		for (ActivityListener listener : _activityListeners) {
			try {
				listener.observedActivityStateChanged(key, busy);
			} catch (RuntimeException e) {
				lg.warn("Activity listener failed", e);
			}
		}
	}

	private void acceptLoop() {
		ServerSocket serverSocket = _serverSocket;
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread logon = new Thread(() -> logon(socket), "transport-logon:" + socket.getRemoteSocketAddress());
				logon.setDaemon(true);
				logon.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					lg.warn("Accept failed", e);
			}
		}
	}

	/** Reads the player's LogonID from the socket (only a small LogonID is taken), then answers it. */
	private void logon(Socket socket) {
		SocketLink link = null;
		try {
			link = new SocketLink(socket);
			socket.setSoTimeout(LOGON_TIMEOUT_MILLIS);
			Message logon = link.receive(LOGON_MAX_BYTES, LOGON_FILTER);
			socket.setSoTimeout(0);
			answer(link, logon, socket.getRemoteSocketAddress().toString());
		} catch (Exception e) {
			lg.warn("Logon from " + socket.getRemoteSocketAddress() + " failed", e);
			close(link, socket);
		}
	}

	/** A logon envelope addressed to the judge on the game channel: answered on a thread of its own. */
	private void channelLogon(Object object) {
		if (!(object instanceof ChannelLink.Envelope))
			return;
		ChannelLink.Envelope envelope = (ChannelLink.Envelope) object;
		Message logon = envelope.getMessage();
		if (!_serverUuid.equals(envelope.getTo()) || logon == null || logon.getKind() != Message.Kind.LOGON)
			return;
		ChannelLink link = new ChannelLink(_channel, _serverUuid, envelope.getFrom());
		link.start("transport-logon:" + envelope.getFrom()); // hears the player leave while the logon is checked
		Thread thread = new Thread(() -> {
			try {
				answer(link, logon, "player " + envelope.getFrom());
			} catch (Exception e) {
				lg.warn("Logon from player " + envelope.getFrom() + " failed", e);
				link.close();
			}
		}, "transport-logon:" + envelope.getFrom());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Checks the logon; answers FAILURE (and closes the link) or RESULT with the judge's version, then
	 * keeps the connection and starts the link. from names the player in the log.
	 */
	private void answer(Link link, Message logon, String from) throws Exception {
		if (logon.getKind() != Message.Kind.LOGON || !(logon.getPayload() instanceof LogonID))
			throw new IOException("Expected a logon, got " + logon);
		LogonID id = (LogonID) logon.getPayload();
		try {
			if (!_version.equals(id.getVersion()))
				throw new AuthenticationException("Version mismatch: Judge " + _version + ", Player " + id.getVersion());
			_authenticator.authenticate(id);
		} catch (AuthenticationException e) {
			lg.info("Refused " + id + " from " + from + ": " + e.getMessage());
			link.send(new Message(Message.Kind.FAILURE, logon.getId(), e));
			link.close();
			return;
		}
		ConnectionToClient.ClientKey key = new ConnectionToClient.ClientKey(UUID.randomUUID().toString(), id.getUsername());
		ConnectionToClient connection = new ConnectionToClient(key, link, createStub(key));
		link.assignReceiver(_receiverFactory.apply(key));
		link.assignCloseAction(() -> disconnected(connection));
		link.send(new Message(Message.Kind.RESULT, logon.getId(), _version));
		synchronized (connection) {
			_connections.put(key, connection);
			link.start("transport-reader:" + key);
			lg.info("Logged on: " + id + " from " + from + " as " + key);
			_listener.clientAuthenticated(key);
		}
		if (link.isClosed()) // gone before its close action was assigned
			disconnected(connection);
	}

	private static void close(Link link, Socket socket) {
		if (link != null) {
			link.close(); // a started reader ends too
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			lg.debug("Closing a socket", e);
		}
	}

	/** Runs once per connection, after clientAuthenticated has returned. */
	private void disconnected(ConnectionToClient connection) {
		synchronized (connection) {
			if (_connections.remove(connection._key) == null)
				return;
			lg.info("Disconnected: " + connection._key);
			_listener.clientDisconnected(connection._key);
		}
	}

	private ServerToClientStub createStub(ConnectionToClient.ClientKey key) throws ReflectiveOperationException {
		Constructor<? extends ServerToClientStub> constructor =
				_stubClass.getDeclaredConstructor(TransportServer.class, ConnectionToClient.ClientKey.class);
		constructor.setAccessible(true);
		return constructor.newInstance(this, key);
	}
}
