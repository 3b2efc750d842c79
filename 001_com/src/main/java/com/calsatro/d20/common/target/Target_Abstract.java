package com.calsatro.d20.common.target;

import java.io.Serializable;

/**
 * Whatever an attack or effect is aimed at.
 */
public abstract class Target_Abstract implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String declareName();
}
