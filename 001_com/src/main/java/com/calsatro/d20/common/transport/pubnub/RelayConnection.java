package com.calsatro.d20.common.transport.pubnub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * One TCP connection to the publish/subscribe relay.
 * <p>
 * Wire format (DataOutputStream, strings as writeUTF):
 * <ul>
 * <li>client to relay: {@code 'H' int version, id} hello; {@code 'S' channel} subscribe (the relay
 * answers {@code 'A' channel}); {@code 'U' channel} unsubscribe (unused here); {@code 'P' channel, header, int length,
 * bytes} publish.</li>
 * <li>relay to client: {@code 'A' channel} subscription acknowledged; {@code 'M' channel, header, int
 * length, bytes} a frame another client published on a subscribed channel.</li>
 * </ul>
 * The header is empty for ordinary messages. Announcements carry {@code online:<channelId>} or
 * {@code deleted:<channelId>}; the relay keeps track of them and, when a connection drops, sends
 * {@code deleted:<channelId>} with no bytes for each id that connection still had online.
 * <p>
 * The connection opens lazily. After a drop it reopens on the next send, or in the background while
 * it has subscriptions, subscribing again to every channel it had. Frames are handed to the handler
 * on the reader thread.
 */
final class RelayConnection {

	private static final Logger lg = Logger.getLogger(RelayConnection.class);

	static final int PROTOCOL_VERSION = 1;

	static final String HEADER_ONLINE = "online:";
	static final String HEADER_DELETED = "deleted:";

	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final long ACK_TIMEOUT_MS = 5000;
	private static final int MAX_FRAME_BYTES = 256 * 1024 * 1024;
	private static final long RECONNECT_DELAY_MS = 2000;

	interface Handler {
		/**
		 * A frame arrived on a subscribed channel (reader thread).
		 */
		void frame(String channel, String header, byte[] payload);

		/**
		 * The connection was opened again after a drop and its subscriptions restored.
		 */
		void reopened();
	}

	private final String _name;
	private final String _clientId;
	private final String _host;
	private final int _port;
	private final Handler _handler;

	private final Set<String> _channels = ConcurrentHashMap.newKeySet();
	private final Map<String, CountDownLatch> _pendingAcks = new ConcurrentHashMap<>();

	private final Object _connectLock = new Object();
	private final Object _writeLock = new Object();

	private volatile Socket _socket;
	private volatile DataOutputStream _out;
	private volatile boolean _closed;
	private final AtomicBoolean _reconnecting = new AtomicBoolean();
	private boolean _everOpened;

	RelayConnection(String name, String clientId, String host, int port, Handler handler) {
		_name = name;
		_clientId = clientId;
		_host = host;
		_port = port;
		_handler = handler;
	}

	boolean isOpen() {
		return _out != null;
	}

	boolean isClosed() {
		return _closed;
	}

	/**
	 * Opens the connection if it is not open, restoring the subscriptions.
	 */
	void ensureOpen() throws IOException {
		open(false);
	}

	/**
	 * @param background whether the caller is the background reconnect, which tells the handler even
	 *        when the connection had never been open (what was asked meanwhile has to be sent again).
	 */
	private void open(boolean background) throws IOException {
		if (_out != null)
			return;

		boolean reopened;
		synchronized (_connectLock) {
			if (_closed)
				throw new IOException("Connection to relay is closed: " + _name);
			if (_out != null)
				return;

			Socket socket;
			try {
				socket = connect();
			} catch (IOException e) {
				throw new IOException("Cannot reach the relay at " + _host + ":" + _port + " (" + e.getMessage() + ")", e);
			}
			try {
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

				out.writeByte('H');
				out.writeInt(PROTOCOL_VERSION);
				out.writeUTF(_clientId);
				out.flush();

				_socket = socket;
				_out = out;

				Thread reader = new Thread(() -> readLoop(socket, in), "relay-reader-" + _name);
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				closeQuietly(socket);
				throw new IOException("Cannot reach the relay at " + _host + ":" + _port + " (" + e.getMessage() + ")", e);
			}

			lg.debug("Connected to relay " + _host + ":" + _port + " as " + _name);

			try {
				for (String channel : _channels)
					subscribeOnWire(channel);
			} catch (IOException e) {
				dropped(_socket);
				throw e;
			}

			reopened = _everOpened || background;
			_everOpened = true;
		}

		if (reopened)
			_handler.reopened();
	}

	/**
	 * Tries each address of the host in turn (localhost may be ::1 and 127.0.0.1).
	 */
	private Socket connect() throws IOException {
		IOException failure = null;
		for (InetAddress address : InetAddress.getAllByName(_host)) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(address, _port), CONNECT_TIMEOUT_MS);
				return socket;
			} catch (IOException e) {
				closeQuietly(socket);
				failure = e;
			}
		}
		throw failure != null ? failure : new IOException("No address for " + _host);
	}

	/**
	 * Subscribes to the channel and waits until the relay has registered it. If that fails, the
	 * subscription is kept and made when the connection opens (tried again in the background).
	 */
	void subscribe(String channel) throws IOException {
		if (!_channels.add(channel))
			return;
		try {
			if (_out == null)
				ensureOpen(); // subscribes to every channel, this one included
			else
				subscribeOnWire(channel);
		} catch (IOException e) {
			if (!_closed)
				reconnectLater();
			throw e;
		}
	}

	private void subscribeOnWire(String channel) throws IOException {
		CountDownLatch ack = new CountDownLatch(1);
		_pendingAcks.put(channel, ack);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream frame = new DataOutputStream(bytes);
			frame.writeByte('S');
			frame.writeUTF(channel);
			frame.flush();
			write(bytes.toByteArray());

			if (!ack.await(ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS))
				throw new IOException("The relay did not acknowledge the subscription to " + channel);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while subscribing to " + channel, e);
		} finally {
			_pendingAcks.remove(channel, ack);
		}
	}

	/**
	 * Publishes a frame on the channel, opening the connection if needed.
	 */
	void publish(String channel, String header, byte[] payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(payload.length + channel.length() + 16);
		DataOutputStream frame = new DataOutputStream(bytes);
		frame.writeByte('P');
		frame.writeUTF(channel);
		frame.writeUTF(header == null ? "" : header);
		frame.writeInt(payload.length);
		frame.write(payload);
		frame.flush();

		ensureOpen();
		write(bytes.toByteArray());
	}

	private void write(byte[] frame) throws IOException {
		DataOutputStream out = _out;
		if (out == null)
			throw new IOException("Not connected to the relay: " + _name);
		try {
			synchronized (_writeLock) {
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			dropped(_socket);
			throw e;
		}
	}

	private void readLoop(Socket socket, DataInputStream in) {
		try {
			while (true) {
				int op = in.readUnsignedByte();
				switch (op) {
				case 'A': {
					String channel = in.readUTF();
					CountDownLatch ack = _pendingAcks.get(channel);
					if (ack != null)
						ack.countDown();
					break;
				}
				case 'M': {
					String channel = in.readUTF();
					String header = in.readUTF();
					int length = in.readInt();
					if (length < 0 || length > MAX_FRAME_BYTES)
						throw new IOException("Bad frame length from relay: " + length);
					byte[] payload = new byte[length];
					in.readFully(payload);
					try {
						_handler.frame(channel, header, payload);
					} catch (RuntimeException e) {
						lg.error("Error handling a frame on channel " + channel, e);
					}
					break;
				}
				default:
					throw new IOException("Unknown frame type from relay: " + op);
				}
			}
		} catch (EOFException e) {
			if (!_closed)
				lg.warn("The relay closed the connection " + _name);
		} catch (IOException e) {
			if (!_closed)
				lg.warn("Connection to relay lost: " + _name + " (" + e.getMessage() + ")");
		} finally {
			dropped(socket);
			if (!_closed && !_channels.isEmpty())
				reconnectLater();
		}
	}

	/**
	 * While subscribed, a dropped connection is opened again in the background (every
	 * {@value #RECONNECT_DELAY_MS} ms until it works or the connection is closed).
	 */
	private void reconnectLater() {
		if (!_reconnecting.compareAndSet(false, true))
			return;
		Thread thread = new Thread(() -> {
			try {
				while (!_closed && _out == null && !_channels.isEmpty()) {
					try {
						Thread.sleep(RECONNECT_DELAY_MS);
						open(true);
					} catch (IOException e) {
						lg.debug("Reconnect to relay failed: " + e.getMessage());
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				_reconnecting.set(false);
			}
		}, "relay-reconnect-" + _name);
		thread.setDaemon(true);
		thread.start();
	}

	private void dropped(Socket socket) {
		synchronized (_connectLock) {
			if (socket != null && socket == _socket) {
				_socket = null;
				_out = null;
			}
		}
		closeQuietly(socket);
	}

	void close() {
		synchronized (_connectLock) {
			_closed = true;
			Socket socket = _socket;
			_socket = null;
			_out = null;
			if (socket != null) {
				try {
					// let queued frames (a last announcement) leave before the close
					socket.shutdownOutput();
				} catch (IOException e) {
					// closing anyway
				}
			}
			closeQuietly(socket);
		}
		_channels.clear();
	}

	private static void closeQuietly(Socket socket) {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	static byte[] serialize(Serializable message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(message);
		}
		return bytes.toByteArray();
	}

	static Object deserialize(byte[] payload) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(payload))) {
			return in.readObject();
		}
	}
}
