package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;

/**
 * The flow of a whole feature behaviour.
 */
public class FeatureFlowPanel extends AbstractWorkFlowPanel {
	private final FeatureBehavior _behavior;

	/**
	 * @param wizard unused: the flow is the same either way
	 */
	public FeatureFlowPanel(FeatureBehavior behavior, AbstractApp app, boolean wizard) {
		super(app);
		_behavior = behavior;
	}

	@Override
	protected void loadDiagram() {
		writer.writeFeatureToFlow(_behavior);
	}
}
