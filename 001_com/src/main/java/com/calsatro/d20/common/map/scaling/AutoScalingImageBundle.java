/*
 * Holds the images of one map in a list. The list itself is handed out, so callers add, remove and
 * reorder images in place.
 */
package com.calsatro.d20.common.map.scaling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The images laid over a map.
 */
public final class AutoScalingImageBundle implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<AutoScalingImage> _bundle = new ArrayList<>();

	public List<AutoScalingImage> accessBundle() {
		return _bundle;
	}
}
