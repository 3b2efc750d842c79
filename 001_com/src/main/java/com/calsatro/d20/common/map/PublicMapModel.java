package com.calsatro.d20.common.map;

import java.awt.Dimension;

/**
 * A map as the judge shows it to players.
 */
public final class PublicMapModel extends GenericMapModel {
	private static final long serialVersionUID = 1L;

	public PublicMapModel(Long uin, String name, Dimension size) {
		super(uin, name, size);
	}
}
