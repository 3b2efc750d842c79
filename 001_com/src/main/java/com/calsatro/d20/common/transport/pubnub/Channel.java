package com.calsatro.d20.common.transport.pubnub;

import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * A named publish/subscribe channel on the relay, with its own connection. Messages are Java
 * serialized; each subscriber gets the deserialized object on the reader thread. A message is not
 * echoed back to the connection that published it.
 */
public final class Channel {

	private static final Logger lg = Logger.getLogger(Channel.class);

	private final String _channelId;
	private final boolean _isServer;
	private final String _uuid;
	private final RelayConnection _connection;
	private final List<Consumer<Object>> _listeners = new CopyOnWriteArrayList<>();

	Channel(String channelId, boolean isServer, String uuid, String host, int port) {
		_channelId = channelId;
		_isServer = isServer;
		_uuid = uuid;
		_connection = new RelayConnection((isServer ? "server:" : "client:") + channelId, uuid, host, port,
				new RelayConnection.Handler() {
					@Override
					public void frame(String channel, String header, byte[] payload) {
						deliver(payload);
					}

					@Override
					public void reopened() {
						lg.info("Reconnected to channel " + _channelId);
					}
				});
	}

	public String getChannelId() {
		return _channelId;
	}

	/**
	 * The id of this process on the relay (the one a judge announces in its ChannelInfo).
	 */
	public String getUuid() {
		return _uuid;
	}

	/**
	 * Sends the message to every other subscriber of the channel.
	 */
	public void publish(Serializable message) throws TransportException {
		if (_connection.isClosed())
			throw new TransportException("Channel is closed: " + _channelId);
		try {
			_connection.publish(_channelId, "", RelayConnection.serialize(message));
		} catch (IOException e) {
			throw new TransportException("Failed to publish on channel " + _channelId + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Adds a listener for the messages others publish on the channel. The first listener subscribes
	 * the connection; if the relay cannot be reached now, the subscription is made on the next publish.
	 */
	public void subscribe(Consumer<Object> listener) {
		_listeners.add(listener);
		try {
			_connection.subscribe(_channelId);
		} catch (IOException e) {
			lg.error("Could not subscribe to channel " + _channelId + " yet: " + e.getMessage());
		}
	}

	public void unsubscribe(Consumer<Object> listener) {
		_listeners.remove(listener);
	}

	/**
	 * Connects now rather than on first use.
	 */
	void open() throws IOException {
		_connection.ensureOpen();
	}

	public boolean isClosed() {
		return _connection.isClosed();
	}

	public void close() {
		_listeners.clear();
		_connection.close();
		lg.debug("Closed channel " + _channelId);
	}

	private void deliver(byte[] payload) {
		Object message;
		try {
			message = RelayConnection.deserialize(payload);
		} catch (IOException | ClassNotFoundException e) {
			lg.error("Dropped an unreadable message on channel " + _channelId, e);
			return;
		}
		for (Consumer<Object> listener : _listeners) {
			try {
				listener.accept(message);
			} catch (RuntimeException e) {
				lg.error("Listener failed on channel " + _channelId, e);
			}
		}
	}

	@Override
	public String toString() {
		return "Channel[" + _channelId + (_isServer ? ", server" : "") + "]";
	}
}
