package com.calsatro.transport;

import com.calsatro.d20.common.transport.pubnub.Channel;
import com.calsatro.transport.exceptions.TransportException;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * A link over a game channel shared with others: each message goes out in an Envelope from this
 * end's uuid to the peer's, and only the envelopes from the peer to this end come in.
 */
public final class ChannelLink extends Link {
	private static final Logger lg = Logger.getLogger(ChannelLink.class);

	private final Channel _channel;
	private final String _uuid;
	private final String _peerUuid;
	private final Consumer<Object> _listener = this::receive;
	private final AtomicBoolean _started = new AtomicBoolean();
	private volatile boolean _peerLeft;

	public ChannelLink(Channel channel, String uuid, String peerUuid) {
		_channel = channel;
		_uuid = uuid;
		_peerUuid = peerUuid;
	}

	public String getPeerUuid() {
		return _peerUuid;
	}

	@Override
	public void send(Message message) throws IOException {
		try {
			_channel.publish(new Envelope(_uuid, _peerUuid, message));
		} catch (TransportException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Starts taking the peer's envelopes (on the channel's reader thread); only the first call counts. */
	@Override
	public void start(String name) {
		if (!_started.compareAndSet(false, true))
			return;
		_channel.subscribe(_listener);
		lg.debug(name + " listening on " + _channel);
	}

	/** Stops listening and, unless the peer left first, tells it this end is gone. */
	@Override
	protected void release() {
		_channel.unsubscribe(_listener);
		if (_peerLeft || _channel.isClosed())
			return;
		try {
			send(new Message(Message.Kind.LEFT, 0, null));
		} catch (IOException e) {
			lg.debug("Could not tell " + _peerUuid + " that " + _uuid + " left: " + e.getMessage());
		}
	}

	private void receive(Object object) {
		if (!(object instanceof Envelope))
			return;
		Envelope envelope = (Envelope) object;
		if (!_uuid.equals(envelope._to) || !_peerUuid.equals(envelope._from) || envelope._message == null)
			return;
		if (envelope._message.getKind() == Message.Kind.LEFT)
			_peerLeft = true;
		deliver(envelope._message);
	}

	@Override
	public String toString() {
		return "ChannelLink " + _channel.getChannelId() + " " + _uuid + " -> " + _peerUuid;
	}

	/** One message on a shared channel, addressed from one uuid to another. */
	public static final class Envelope implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String _from;
		private final String _to;
		private final Message _message;

		public Envelope(String from, String to, Message message) {
			_from = from;
			_to = to;
			_message = message;
		}

		public String getFrom() {
			return _from;
		}

		public String getTo() {
			return _to;
		}

		public Message getMessage() {
			return _message;
		}

		@Override
		public String toString() {
			return _from + " -> " + _to + ": " + _message;
		}
	}
}
