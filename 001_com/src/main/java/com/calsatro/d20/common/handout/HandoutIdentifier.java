/*
 * Identifies a shared handout by a fixed long id plus a changeable display name. equals and
 * hashCode use only the id.
 */
package com.calsatro.d20.common.handout;

import java.io.Serializable;

/**
 * A handout the judge shares: equal by its id, whatever its current name.
 */
public final class HandoutIdentifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long _id;
	private String _name;

	public HandoutIdentifier(long id, String name) {
		_id = id;
		_name = name;
	}

	public long getIdNumber() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Identifiers with id 7 named differently are equal, so renaming does not disturb hash
		// keys or lookups.
		return o instanceof HandoutIdentifier && ((HandoutIdentifier) o)._id == _id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(_id);
	}
}
