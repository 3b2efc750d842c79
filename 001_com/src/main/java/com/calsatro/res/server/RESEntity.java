package com.calsatro.res.server;

import java.io.Serializable;

/**
 * An entry of the resource store's listing: an image's category and id.
 */
public final class RESEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _category;
	private final short _id;

	public RESEntity(String category, short id) {
		_category = category;
		_id = id;
	}

	public String getCategory() {
		return _category;
	}

	public short getID() {
		return _id;
	}

	@Override
	public String toString() {
		return _category + " " + _id;
	}
}
