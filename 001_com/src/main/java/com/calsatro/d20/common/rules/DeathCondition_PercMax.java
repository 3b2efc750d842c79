package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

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

	/**
	 * The percentage of the maximum hit points, below zero: 50% of 30 gives -15.
	 */
	@Override
	protected int resolveDeathThreshold(AbstractApp<?> app, CreatureTemplate template) {
		return -(template.getHPMax() * _percent / 100);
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
