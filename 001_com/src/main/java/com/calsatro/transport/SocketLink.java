package com.calsatro.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/** A link over a TCP socket: each message is one length-prefixed block of Java serialization. */
public final class SocketLink extends Link {
	private static final Logger lg = Logger.getLogger(SocketLink.class);

	private final Socket _socket;
	private final DataInputStream _in;
	private final DataOutputStream _out;

	public SocketLink(Socket socket) throws IOException {
		_socket = socket;
		_in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/** Serializes first, so a message that cannot be serialized leaves the stream untouched. */
	@Override
	public void send(Message message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
			oos.writeObject(message);
		}
		try {
			synchronized (_out) {
				_out.writeInt(bytes.size());
				bytes.writeTo(_out);
				_out.flush();
			}
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/** Reads one message, refusing blocks over maxBytes and, if a filter is given, classes it rejects. */
	public Message receive(int maxBytes, ObjectInputFilter filter) throws IOException {
		int size = _in.readInt();
		if (size < 0 || size > maxBytes)
			throw new IOException("Refused a message of " + size + " bytes");
		byte[] block = new byte[size];
		_in.readFully(block);
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(block))) {
			if (filter != null)
				ois.setObjectInputFilter(filter);
			return (Message) ois.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException("Undecodable message: " + e, e);
		}
	}

	/** Starts the daemon thread that reads and delivers messages until the socket ends, then closes. */
	@Override
	public void start(String name) {
		Thread reader = new Thread(() -> {
			try {
				while (true)
					deliver(receive(Integer.MAX_VALUE, null));
			} catch (IOException e) {
				if (!isClosed())
					lg.info(name + " ended: " + e);
			} finally {
				close();
			}
		}, name);
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	protected void release() {
		try {
			_socket.close();
		} catch (IOException e) {
			lg.debug("Closing the socket", e);
		}
	}

	@Override
	public String toString() {
		return "SocketLink " + _socket.getRemoteSocketAddress();
	}
}
