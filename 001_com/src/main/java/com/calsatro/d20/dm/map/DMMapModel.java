package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.PublicMapModel;

import java.awt.Dimension;

/**
 * A map as the judge keeps it.
 */
public final class DMMapModel extends GenericMapModel {
	private static final long serialVersionUID = 1L;

	public DMMapModel(Long uin, String name, Dimension size) {
		super(uin, name, size);
	}

	/**
	 * @return what players are shown of this map
	 */
	public PublicMapModel buildPublicMapModel() {
		return new PublicMapModel(getUIN(), getName(), getSize());
	}
}
