package com.calsatro.d20.common.game.trait;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

/**
 * A trait (a feat or special quality) a creature has, which gives it features to use.
 */
public class GenericTrait extends FeatureTrigger {
	private static final long serialVersionUID = 1L;

	private String _tab;

	/**
	 * The tab (category) it is listed under.
	 */
	public String getTab() {
		return _tab;
	}

	public void setTab(String tab) {
		_tab = tab;
	}

	@Override
	public String getTriggerType() {
		return "Trait";
	}
}
