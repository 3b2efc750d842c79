package com.calsatro.d20.common.map;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * A map: its id, its name and its size in cells.
 */
public abstract class GenericMapModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Long _uin;
	private String _name;
	private final Dimension _size;

	protected GenericMapModel(Long uin, String name, Dimension size) {
		_uin = uin;
		_name = name;
		_size = new Dimension(size);
	}

	public Long getUIN() {
		return _uin;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Dimension getSize() {
		return new Dimension(_size);
	}
}
