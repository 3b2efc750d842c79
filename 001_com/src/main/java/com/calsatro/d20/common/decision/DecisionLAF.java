package com.calsatro.d20.common.decision;

import java.awt.Color;

/**
 * The look of the decisions.
 */
public final class DecisionLAF {
	private DecisionLAF() {
	}

	public static final class C {
		/** The background of a row inside a decision. */
		public static final Color SUBTLE_BOX = new Color(0, 0, 0, 24);
	}
}
