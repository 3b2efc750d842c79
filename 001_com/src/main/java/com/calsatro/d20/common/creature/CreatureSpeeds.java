package com.calsatro.d20.common.creature;

import java.io.Serializable;

/**
 * A creature's speeds.
 */
public class CreatureSpeeds implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _legacySpeed = 30;

	/**
	 * @return the land speed, used when no other speed is set
	 */
	public int accessLegacySpeed() {
		return _legacySpeed;
	}

	public void assignLegacySpeed(int speed) {
		_legacySpeed = speed;
	}
}
