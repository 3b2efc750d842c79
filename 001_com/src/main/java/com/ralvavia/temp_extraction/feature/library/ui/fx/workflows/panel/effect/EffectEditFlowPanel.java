/*
 * Shows one effect in the workflow editor. The panel keeps the effect, and in loadDiagram the
 * writer draws that effect into the flow.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.AbstractWorkFlowPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;

/**
 * The flow of one effect, its node unconnected at the root.
 */
public class EffectEditFlowPanel extends AbstractWorkFlowPanel {
	private final FeatureEffect _effect;

	public EffectEditFlowPanel(FeatureEffect effect, AbstractApp app) {
		super(app);
		_effect = effect;
	}

	@Override
	protected void loadDiagram() {
		writer.writeEffectToFlow(_effect);
	}
}
