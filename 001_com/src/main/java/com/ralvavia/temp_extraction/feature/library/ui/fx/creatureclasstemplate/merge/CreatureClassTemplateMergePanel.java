package com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.merge;

import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.merge.FeatureMergePanel;

/**
 * The legacy import's tab of the class binder's classes.
 */
public class CreatureClassTemplateMergePanel extends FeatureMergePanel<CreatureClassTemplate> {
	public CreatureClassTemplateMergePanel(String source) {
		super(source);
	}
}
