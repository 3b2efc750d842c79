package com.calsatro.transport;

import java.io.Serializable;

/**
 * What the two ends of a link send each other. LOGON carries a LogonID, CALL a RemoteStatement,
 * RESULT a return value and FAILURE a Throwable; a reply has the id of its call, and a call with id 0
 * wants no reply. LEFT (no payload) says the sender closed its end, where nothing else would tell.
 */
public final class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Kind {
		LOGON, CALL, RESULT, FAILURE, LEFT
	}

	private final Kind _kind;
	private final long _id;
	private final Object _payload;

	public Message(Kind kind, long id, Object payload) {
		_kind = kind;
		_id = id;
		_payload = payload;
	}

	public Kind getKind() {
		return _kind;
	}

	public long getId() {
		return _id;
	}

	public Object getPayload() {
		return _payload;
	}

	@Override
	public String toString() {
		return _kind + "#" + _id + (_payload instanceof RemoteStatement ? " " + _payload : "");
	}
}
