package com.ralvavia.temp_extraction.feature.library.ui.decision.effect;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_AbstractApplyFeature;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ParentApplyFeature;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.EffectWorkflowWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * One effect of a feature being applied, opened by the feature's decision: commit applies it with
 * the feature, discard leaves its targets out. The effect text opens the effect editor.
 */
public class DecisionVC_ApplyFeatureEffect extends DecisionVC_AbstractApplyFeature implements ObjectUpdateListener<FeatureBehavior> {
	private final DecisionVC_ParentApplyFeature _parent;
	private JTextField _description;
	private EffectWorkflowWindow _editor;

	/**
	 * @param trigger the trigger the effect is applied for, or null when applied with the feature
	 */
	public DecisionVC_ApplyFeatureEffect(AbstractApp app, FeatureEffectInProgress effectInProgress, DecisionVC_ParentApplyFeature parent, FeatureEffectTrigger trigger) {
		this(app, effectInProgress, parent, trigger, TriggerDelayType.NONE);
	}

	public DecisionVC_ApplyFeatureEffect(AbstractApp app, FeatureEffectInProgress effectInProgress, DecisionVC_ParentApplyFeature parent, FeatureEffectTrigger trigger, TriggerDelayType delayType) {
		super("Effect of " + parent.accessFeatureInProgress().getName() + (null == trigger ? "" : " " + trigger.getName() + " " + delayType.getName()), app, parent.accessFeatureInProgress(), effectInProgress);
		_parent = parent;
		initialTargets = parent.isInitialTargets();
	}

	@Override
	protected JComponent buildContent_Body() {
		_description = D20LF.T.field(effectInProgress.getEffect().getFullDescription(true), 15);
		_description.setEditable(false);
		new ButtonMimicAdapter(_description, e -> demandEditor());
		String names = accessTargets().stream().map(AbstractCreatureInPlay::getName).collect(Collectors.joining(", "));
		return D20LF.Pnl.labeled(new String[] { "Effect", "Target(s)" }, new JComponent[] { _description, D20LF.L.labelCommon_Left(names.isEmpty() ? "no targets" : names) });
	}

	/**
	 * Opens the effect's editor, one at a time; saving it recalculates the feature.
	 */
	private void demandEditor() {
		if (null != _editor)
			return;
		JFXThread.runSafe(() -> {
			// A second click's task, queued before the first built the editor, finds it open.
			if (null != _editor)
				return;
			_editor = new EffectWorkflowWindow(new ObjectUpdateListener[] { this }, effectInProgress.getEffect(), app, inProgress);
			_editor.build();
			_editor.getStage().setOnHidden(e -> _editor = null);
		});
	}

	@Override
	public void changed(FeatureBehavior behavior) {
		_parent.changed(inProgress.getBehavior());
	}

	@Override
	public List<AbstractCreatureInPlay> accessTargets() {
		return new ArrayList<>(effectInProgress.accessTargets(initialTargets, app));
	}

	@Override
	public void assignTargets(List<AbstractCreatureInPlay> targets) {
		effectInProgress.assignTargets(targets, initialTargets);
	}

	@Override
	public void commit() {
		_parent.removeChild(this);
	}

	@Override
	public void discard() {
		assignTargets(new ArrayList<>());
		_parent.removeChild(this);
	}
}
