package com.calsatro.d20.common.rules;

import javax.swing.JComponent;

/**
 * Death at a negative share, in percent, of the creature's maximum hit points.
 */
public class DeathCondition_PercMax extends DeathConditionRule {
	private static final long serialVersionUID = 1L;

	private int _percent = 50;

	public int getPercent() {
		return _percent;
	}

	public void setPercent(int percent) {
		_percent = percent;
	}

	@Override
	protected JComponent buildContent() {
		return buildSpinner(_percent, 1000, 5, v -> _percent = v);
	}

	@Override
	public String toString() {
		return "%Max";
	}
}
