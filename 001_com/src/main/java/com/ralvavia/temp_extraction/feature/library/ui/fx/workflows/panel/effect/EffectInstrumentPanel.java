/*
 * Panel beside an effect's flow. It puts a Save button under the inherited help area, in a box 220
 * pixels wide.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.effect;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.AbstractFlowInstrumentsPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.EditorPanelsKit;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;

import eu.mihosoft.vrl.workflow.VFlow;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * The instruments beside an effect's flow, with Save: the flow is read back into the effect and
 * the kit finishes the save.
 */
public class EffectInstrumentPanel extends AbstractFlowInstrumentsPanel {
	private final FeatureEffect _effect;

	public EffectInstrumentPanel(EditorPanelsKit kit, VFlow flow, AbstractApp app, FeatureEffect effect) {
		super(kit, flow, app);
		_effect = effect;
	}

	@Override
	public void saveLogic() {
		// The effect node is found in the flow and read back into the kept effect first, so the
		// kit's own save that follows works on the updated effect.
		reader.readEffect(reader.findNode(NodeDataKeys.EFFECT_NODE), _effect);
		kit.saveLogic();
	}

	@Override
	public Node build() {
		Button save = new Button("   Save   ");
		save.setId("effect_save_button");
		save.setOnAction(e -> saveLogic());
		// super.build() sets up the help area and its scene listener, which then sit above the
		// button.
		VBox box = new VBox(8, super.build(), save);
		box.setPrefWidth(220);
		return box;
	}
}
