// Stand-in for the hosted publish/subscribe service that carries lobby-mode traffic: a small TCP
// relay on 127.0.0.1 that forwards each frame published on a channel to the other subscribers.
package lobbystandin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The relay. Wire format (DataInput/DataOutput, strings as UTF):
 * <ul>
 * <li>client to relay: {@code 'H' int version, id} hello; {@code 'S' channel} subscribe (answered by
 * {@code 'A' channel}); {@code 'U' channel} unsubscribe; {@code 'P' channel, header, int length, bytes}
 * publish.</li>
 * <li>relay to client: {@code 'A' channel}; {@code 'M' channel, header, int length, bytes}.</li>
 * </ul>
 * The bytes are opaque here. A header {@code online:<id>} or {@code deleted:<id>} marks an
 * announcement: the relay keeps, per connection, the ids it has announced online. When a connection
 * drops with ids still online, the relay sends {@code deleted:<id>} (no bytes) to the channel's other
 * subscribers for each. {@link #isOnline(String)} tells whether any connection has an id online.
 */
public final class PubSubRelay {

	static final String HEADER_ONLINE = "online:";
	static final String HEADER_DELETED = "deleted:";

	private static final int MAX_FRAME_BYTES = 256 * 1024 * 1024;

	private final int _requestedPort;
	private final boolean _verbose;
	private final Map<String, Set<Client>> _subscribers = new ConcurrentHashMap<>();
	private final Set<Client> _clients = ConcurrentHashMap.newKeySet();
	private final AtomicLong _nextClient = new AtomicLong(1);

	private ServerSocket _server;
	private volatile boolean _stopped;

	public PubSubRelay(int port, boolean verbose) {
		_requestedPort = port;
		_verbose = verbose;
	}

	/**
	 * Binds 127.0.0.1 on the port (0 picks a free one) and starts accepting.
	 */
	public synchronized void start() throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), _requestedPort));
		_server = server;
		Thread acceptor = new Thread(this::acceptLoop, "relay-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	/**
	 * Whether a connected client has announced this id online (and not deleted it).
	 */
	public boolean isOnline(String id) {
		for (Client client : _clients)
			for (Set<String> ids : client._announced.values())
				if (ids.contains(id))
					return true;
		return false;
	}

	public void stop() {
		_stopped = true;
		try {
			if (_server != null)
				_server.close();
		} catch (IOException e) {
			// stopping anyway
		}
		for (Client client : new ArrayList<>(_clients))
			client.close();
	}

	private void acceptLoop() {
		while (!_stopped) {
			try {
				Socket socket = _server.accept();
				socket.setTcpNoDelay(true);
				Client client = new Client(socket, _nextClient.getAndIncrement());
				_clients.add(client);
				client.start();
			} catch (IOException e) {
				if (!_stopped)
					System.err.println("relay: accept failed: " + e.getMessage());
			}
		}
	}

	private void log(String message) {
		if (_verbose)
			System.out.println("relay: " + message);
	}

	private static byte[] messageFrame(String channel, String header, byte[] payload) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(payload.length + 32);
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte('M');
			out.writeUTF(channel);
			out.writeUTF(header);
			out.writeInt(payload.length);
			out.write(payload);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void forward(Client from, String channel, byte[] frame) {
		Set<Client> subscribers = _subscribers.get(channel);
		if (subscribers == null)
			return;
		for (Client client : subscribers)
			if (client != from)
				client.send(frame);
	}

	private final class Client {
		private final Socket _socket;
		private final long _number;
		private final BlockingQueue<byte[]> _outbox = new LinkedBlockingQueue<>();
		private final Set<String> _channels = ConcurrentHashMap.newKeySet();
		/** channel, then the ids announced online on it */
		private final Map<String, Set<String>> _announced = new ConcurrentHashMap<>();
		private volatile String _id = "?";
		private volatile boolean _closed;

		Client(Socket socket, long number) {
			_socket = socket;
			_number = number;
		}

		void start() {
			Thread reader = new Thread(this::readLoop, "relay-client-" + _number);
			reader.setDaemon(true);
			reader.start();
			Thread writer = new Thread(this::writeLoop, "relay-client-" + _number + "-out");
			writer.setDaemon(true);
			writer.start();
		}

		void send(byte[] frame) {
			if (!_closed)
				_outbox.add(frame);
		}

		private void readLoop() {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(_socket.getInputStream()))) {
				while (true) {
					int op = in.readUnsignedByte();
					switch (op) {
					case 'H':
						in.readInt();
						_id = in.readUTF();
						log("#" + _number + " hello " + _id);
						break;
					case 'S': {
						String channel = in.readUTF();
						_channels.add(channel);
						_subscribers.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(this);
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						DataOutputStream ack = new DataOutputStream(bytes);
						ack.writeByte('A');
						ack.writeUTF(channel);
						ack.flush();
						send(bytes.toByteArray());
						log("#" + _number + " subscribed to " + channel);
						break;
					}
					case 'U': {
						String channel = in.readUTF();
						_channels.remove(channel);
						Set<Client> subscribers = _subscribers.get(channel);
						if (subscribers != null)
							subscribers.remove(this);
						break;
					}
					case 'P': {
						String channel = in.readUTF();
						String header = in.readUTF();
						int length = in.readInt();
						if (length < 0 || length > MAX_FRAME_BYTES)
							throw new IOException("bad frame length " + length);
						byte[] payload = new byte[length];
						in.readFully(payload);
						noteAnnouncement(channel, header);
						forward(this, channel, messageFrame(channel, header, payload));
						break;
					}
					default:
						throw new IOException("unknown frame type " + op);
					}
				}
			} catch (EOFException | SocketException e) {
				// client went away
			} catch (IOException e) {
				System.err.println("relay: #" + _number + " " + e.getMessage());
			} finally {
				close();
			}
		}

		private void noteAnnouncement(String channel, String header) {
			if (header.startsWith(HEADER_ONLINE)) {
				String id = header.substring(HEADER_ONLINE.length());
				_announced.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(id);
				log("#" + _number + " announced " + id + " online on " + channel);
			} else if (header.startsWith(HEADER_DELETED)) {
				String id = header.substring(HEADER_DELETED.length());
				Set<String> ids = _announced.get(channel);
				if (ids != null)
					ids.remove(id);
				log("#" + _number + " announced " + id + " deleted on " + channel);
			}
		}

		private void writeLoop() {
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(_socket.getOutputStream()))) {
				while (!_closed) {
					byte[] frame = _outbox.take();
					if (frame.length == 0)
						break; // close() wakes the writer with an empty frame
					out.write(frame);
					if (_outbox.isEmpty())
						out.flush();
				}
			} catch (IOException e) {
				// reader side closes the client
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				close();
			}
		}

		void close() {
			synchronized (this) {
				if (_closed)
					return;
				_closed = true;
			}
			_clients.remove(this);
			for (String channel : _channels) {
				Set<Client> subscribers = _subscribers.get(channel);
				if (subscribers != null)
					subscribers.remove(this);
			}
			_outbox.add(new byte[0]);
			try {
				_socket.close();
			} catch (IOException e) {
				// closing anyway
			}

			// the announcements this connection leaves behind are gone now
			for (Map.Entry<String, Set<String>> entry : _announced.entrySet()) {
				for (String id : entry.getValue()) {
					log("#" + _number + " dropped: " + id + " deleted on " + entry.getKey());
					forward(this, entry.getKey(), messageFrame(entry.getKey(), HEADER_DELETED + id, new byte[0]));
				}
			}
			_announced.clear();
			log("#" + _number + " disconnected (" + _id + ")");
		}
	}
}
