package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;

import eu.mihosoft.vrl.workflow.VFlow;

/**
 * The instruments under a feature's flow; Save reads the flow back into the behaviour.
 */
public class FeatureInstrumentsPanel extends AbstractFlowInstrumentsPanel {
	private final FeatureBehavior _behavior;

	public FeatureInstrumentsPanel(EditorPanelsKit kit, VFlow flow, AbstractApp app, FeatureBehavior behavior) {
		super(kit, flow, app);
		_behavior = behavior;
	}

	@Override
	public void saveLogic() {
		reader.readFeature(_behavior);
	}
}
