package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;

/**
 * A second flow of the feature, for a step-by-step wizard; the editor builds it but does not show it.
 */
public class FlowWizardPanel extends FeatureFlowPanel {
	public FlowWizardPanel(FeatureBehavior behavior, AbstractApp app, boolean wizard) {
		super(behavior, app, wizard);
	}
}
