package com.calsatro.transport.server;

import com.calsatro.transport.Link;

import java.io.Serializable;

/** One player connected to the judge: its key, its link (socket or game channel, pending calls) and its stub. */
public final class ConnectionToClient {
	final ClientKey _key;
	final Link _link;
	final ServerToClientStub _stub;

	ConnectionToClient(ClientKey key, Link link, ServerToClientStub stub) {
		_key = key;
		_link = link;
		_stub = stub;
	}

	/** Names one logged-on player: equal only to itself, even if the same alias logs on again. */
	public static final class ClientKey implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String _id;
		private final String _username;

		ClientKey(String id, String username) {
			_id = id;
			_username = username;
		}

		public String getUsername() {
			return _username;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof ClientKey && ((ClientKey) o)._id.equals(_id);
		}

		@Override
		public int hashCode() {
			return _id.hashCode();
		}

		@Override
		public String toString() {
			return _username + "#" + _id;
		}
	}
}
