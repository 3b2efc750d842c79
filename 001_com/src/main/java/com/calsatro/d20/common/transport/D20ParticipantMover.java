package com.calsatro.d20.common.transport;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The participants of a game as the judge sends them to players: each client's name with the alias or
 * state shown for it.
 */
public final class D20ParticipantMover implements Serializable {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, String> _participants = new LinkedHashMap<>();

	public synchronized void put(String clientName, String alias) {
		_participants.put(clientName, alias);
	}

	/**
	 * A copy, in the order the clients were first put.
	 */
	public synchronized Map<String, String> accessParticipants() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(_participants));
	}

	/**
	 * Adds the other's entries, replacing those of clients already known; a null other changes nothing.
	 */
	public void merge(D20ParticipantMover other) {
		if (null == other)
			return;
		Map<String, String> entries = other.accessParticipants();
		synchronized (this) {
			_participants.putAll(entries);
		}
	}

	/**
	 * Locked, so a send does not race a put or merge.
	 */
	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
