package com.calsatro.d20.common.transport.pubnub;

import com.calsatro.d20.common.transport.pubnub.message.RequestChannels;
import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

/**
 * The well-known channel on which judges announce the game channels they serve.
 * <p>
 * A lobby (judge or player) publishes a {@link RequestChannels} with a callback; every judge online
 * answers with its {@link ChannelInfo} (deleted = false), and later announcements reach the callback
 * too: a judge coming online (false) or going away (true). A judge calls {@link #announce} once its
 * game channel is up, answers every request with it from then on, and calls {@link #announceDeleted}
 * (or {@link #shutdown}) on exit. If a judge's connection drops without that, the relay sends the
 * "deleted" announcement for it.
 * <p>
 * Announcements are sent as the serialized ChannelInfo with a plain header
 * ({@code online:<channelId>} / {@code deleted:<channelId>}) the relay can read. Callbacks run on
 * the reader thread.
 */
public final class RootChannel {

	private static final Logger lg = Logger.getLogger(RootChannel.class);

	public static final String ROOT_CHANNEL_ID = "d20.root";

	private final boolean _isServer;
	private final String _uuid;
	private final RelayConnection _connection;
	private final List<BiConsumer<Collection<ChannelInfo>, Boolean>> _callbacks = new CopyOnWriteArrayList<>();
	private final Map<String, ChannelInfo> _known = new ConcurrentHashMap<>();

	private volatile ChannelInfo _announced;
	private volatile boolean _shutdown;

	RootChannel(boolean isServer, String uuid, String host, int port) {
		_isServer = isServer;
		_uuid = uuid;
		_connection = new RelayConnection((isServer ? "server:" : "client:") + ROOT_CHANNEL_ID, uuid, host, port,
				new RelayConnection.Handler() {
					@Override
					public void frame(String channel, String header, byte[] payload) {
						received(header, payload);
					}

					@Override
					public void reopened() {
						restore();
					}
				});
	}

	/**
	 * The id of this process on the relay.
	 */
	public String getUuid() {
		return _uuid;
	}

	/**
	 * Asks every judge online to announce itself. The callback (if not null) is kept and gets each
	 * answer and each later announcement.
	 */
	public void publish(RequestChannels request, BiConsumer<Collection<ChannelInfo>, Boolean> callback)
			throws TransportException {
		checkOpen();
		if (callback != null && !_callbacks.contains(callback))
			_callbacks.add(callback);
		try {
			_connection.subscribe(ROOT_CHANNEL_ID);
			_connection.publish(ROOT_CHANNEL_ID, "", RelayConnection.serialize(request));
		} catch (IOException e) {
			throw new TransportException("Failed to request the channel list: " + e.getMessage(), e);
		}
	}

	/**
	 * Announces that this judge serves the channel, and answers every later request with it.
	 */
	public void announce(ChannelInfo info) throws TransportException {
		checkOpen();
		if (info == null)
			throw new IllegalArgumentException("info is null");
		_announced = info;
		try {
			_connection.subscribe(ROOT_CHANNEL_ID);
			send(info, false);
		} catch (IOException e) {
			throw new TransportException("Failed to announce channel " + info.getChannelId() + ": " + e.getMessage(), e);
		}
		lg.info("Announced " + info);
	}

	/**
	 * Announces that this judge's channel is gone (on exit) and stops answering requests with it.
	 */
	public void announceDeleted() {
		ChannelInfo info = _announced;
		_announced = null;
		if (info == null || _connection.isClosed())
			return;
		try {
			send(info, true);
			lg.info("Announced deleted " + info);
		} catch (IOException e) {
			lg.warn("Could not announce that " + info + " is gone: " + e.getMessage());
		}
	}

	/**
	 * Withdraws any announcement, drops the callbacks and closes the connection. The factory then
	 * makes a new root channel on the next request.
	 */
	public void shutdown() {
		if (_shutdown)
			return;
		_shutdown = true;
		announceDeleted();
		_callbacks.clear();
		_connection.close();
		lg.debug("Root channel shut down (" + (_isServer ? "server" : "client") + ")");
	}

	public boolean isShutdown() {
		return _shutdown;
	}

	private void checkOpen() throws TransportException {
		if (_shutdown)
			throw new TransportException("The root channel is shut down");
	}

	private void send(ChannelInfo info, boolean deleted) throws IOException {
		String header = (deleted ? RelayConnection.HEADER_DELETED : RelayConnection.HEADER_ONLINE) + info.getChannelId();
		_connection.publish(ROOT_CHANNEL_ID, header, RelayConnection.serialize(info));
	}

	private void received(String header, byte[] payload) {
		Object message = null;
		if (payload.length > 0) {
			try {
				message = RelayConnection.deserialize(payload);
			} catch (IOException | ClassNotFoundException e) {
				lg.error("Dropped an unreadable message on the root channel", e);
				return;
			}
		}

		if (message instanceof RequestChannels) {
			ChannelInfo info = _announced;
			if (info != null) {
				try {
					send(info, false);
				} catch (IOException e) {
					lg.warn("Could not answer a channel request: " + e.getMessage());
				}
			}
			return;
		}

		boolean deleted;
		String channelId;
		if (header.startsWith(RelayConnection.HEADER_DELETED)) {
			deleted = true;
			channelId = header.substring(RelayConnection.HEADER_DELETED.length());
		} else if (header.startsWith(RelayConnection.HEADER_ONLINE)) {
			deleted = false;
			channelId = header.substring(RelayConnection.HEADER_ONLINE.length());
		} else {
			lg.debug("Ignored on the root channel: " + message);
			return;
		}

		ChannelInfo info;
		if (message instanceof ChannelInfo) {
			info = (ChannelInfo) message;
		} else if (message == null && deleted) {
			// sent by the relay for a judge whose connection dropped
			info = _known.get(channelId);
			if (info == null)
				info = new ChannelInfo(channelId, null);
		} else {
			lg.debug("Ignored on the root channel: " + message);
			return;
		}

		if (deleted)
			_known.remove(info.getChannelId(), info);
		else
			_known.put(info.getChannelId(), info);

		Collection<ChannelInfo> infos = Collections.singletonList(info);
		for (BiConsumer<Collection<ChannelInfo>, Boolean> callback : _callbacks) {
			try {
				callback.accept(infos, deleted);
			} catch (RuntimeException e) {
				lg.error("Root channel callback failed", e);
			}
		}
	}

	/**
	 * After a reconnect: announce again and ask again, so nothing missed while away is lost.
	 */
	private void restore() {
		ChannelInfo info = _announced;
		try {
			if (info != null)
				send(info, false);
			if (!_callbacks.isEmpty())
				_connection.publish(ROOT_CHANNEL_ID, "", RelayConnection.serialize(new RequestChannels()));
		} catch (IOException e) {
			lg.warn("Could not restore the root channel after a reconnect: " + e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "RootChannel[" + (_isServer ? "server" : "client") + (_announced != null ? ", " + _announced : "") + "]";
	}
}
