package com.calsatro.d20.dm.handout;

import com.calsatro.d20.common.handout.HandoutIdentifier;

import java.io.Serializable;

/**
 * A handout as the judge keeps it.
 */
public final class StoredHandoutReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long _id;
	private String _name;

	public StoredHandoutReference(long id, String name) {
		_id = id;
		_name = name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * @return what players are told of this handout
	 */
	public HandoutIdentifier buildIdentifier() {
		return new HandoutIdentifier(_id, _name);
	}
}
