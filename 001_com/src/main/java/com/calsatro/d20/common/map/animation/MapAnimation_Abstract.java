package com.calsatro.d20.common.map.animation;

import java.io.Serializable;

/**
 * An animation that can be sent to players, such as a ping.
 */
public abstract class MapAnimation_Abstract implements MapAnimation, Serializable {
	private static final long serialVersionUID = 1L;

}
