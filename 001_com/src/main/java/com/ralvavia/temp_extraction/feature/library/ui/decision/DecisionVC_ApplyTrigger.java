/*
 * Runs the decision that applies a feature's effects for a single trigger and delay type. Both
 * constructors store the delay type and then have the feature behavior manager recalculate the
 * triggered effects, so values are ready before the body is built. initialTargets chooses between
 * the feature's initial target list and its triggered target list. It is passed to calculate,
 * apply and accessTargets, and assignTargets switches it to false. Child decisions are demanded
 * only for effects whose trigger and delay type both match. Recalculating repeats the same
 * calculation.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.decision.effect.DecisionVC_ApplyFeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTextField;

@SuppressWarnings("ALL")
public class DecisionVC_ApplyTrigger extends DecisionVC_ParentApplyFeature
		implements TableUpdateRequiredListener {



	/**
	 * Used to filter child effect decisions and passed to every manager call, so it must be set
	 * before callCalculate runs.
	 */
	private TriggerDelayType delayType;
	private JTextField _textName;

	public DecisionVC_ApplyTrigger(AbstractApp app, FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, TriggerDelayType delayType) {
		// trigger and delayType must be non-null, because their names go into the title before the
		// constructor body runs.
		super("Apply " + inProgress.getOwner() + " feature " + trigger.getName()+" "+delayType.getName(), app, inProgress, null, trigger,false);

		if (trigger!=null) {
			// For a trigger, calculation starts from the triggered targets rather than the initial
			// ones.
			initialTargets = false;
		}
		this.delayType = delayType;
		// Runs after delayType is assigned, because the calculation passes it to the manager.
		callCalculate();
	}
	public DecisionVC_ApplyTrigger(AbstractApp app, FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger,
	boolean initialTargets, TriggerDelayType delayType) {
		super("Apply " + inProgress.getOwner() + " feature " + trigger.getName()+" "+delayType.getName(), app, inProgress, null, trigger,false);

		this.initialTargets = initialTargets;

		this.delayType = delayType;
		callCalculate();
	}

	public static Dimension defineSize() {
		return new Dimension(300, 200);
	}


	@Override
	protected JComponent buildContent_Body() {
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(
		0, 2));
		areaNorth.add(new ActorBannerView(app, inProgress.getCasterUIN()), BorderLayout.NORTH);

		// Three headers pair by position with the three components in contents below. The action
		// word is used here as it stands, without capitalizing.
		String[] headers = { inProgress.getActionWord(), "effect", "target" };
		JComponent[] wests = new JComponent[headers.length];
		for (int i = 0; i < headers.length; i++) {
			wests[i] = D20LF.L.labelCommon(headers[i]);
			PanelFactory.fixWidth(wests[i], 65);
		}


		description = D20LF.T.field(inProgress.getEffectDescription(false),15);
		if (accessApp() instanceof DM) {
			description.setToolTipText(inProgress.getEffectDescription(true));
		}
		description.setEditable(false);
		_clicker.setSubject(description);

		// Passes this decision's trigger, so the collapsed summary gathers creatures only from
		// this trigger's effects.
		impact = new DecisionSubBody_TotalFeatureImpact(this, trigger, initialTargets); 	// initialize here, cuz in builder we may reference this

		_textName = D20LF.T.field(inProgress.getDisplayName(), 18);
		_textName.setCaretPosition(0);

		JComponent contentPane = PanelFactory.newClearPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.LINE_AXIS));
		contentPane.add(_textName);
		contentPane.add(picLabel);

		JComponent[] contents = { contentPane, description, impact.buildCollapsedView()};

		JComponent area = PanelFactory
				.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(2));

		area.add(areaNorth, BorderLayout.NORTH);
		area.add(D20LF.Pnl.labeled(wests, contents), BorderLayout.CENTER);

		 // Unlike the plain apply decision, the size is fixed at 300 by 200 whatever the name
		 // length.
		 area.setPreferredSize(defineSize());

		return area;
	}

	@Override
	protected void demandEffectDecisions() {
		for (FeatureEffectInProgress featureEffectInProgress : inProgress.getEffectInProgresses()) {
			// Calls equals on the effect's trigger, so every effect must have a non-null trigger
			// or this throws NullPointerException.
			if (!featureEffectInProgress.getEffect().getTrigger().equals(trigger))
				continue;

			// Effects with a different or null delay type are skipped, and the skip is printed to
			// standard output.
			if (!delayType.equals(featureEffectInProgress.getEffect().getDelayType())) {
				System.out.println("skipped "+featureEffectInProgress.getEffect().getDelayType());
				continue;
			}
				DecisionVC_ApplyFeatureEffect decision = new DecisionVC_ApplyFeatureEffect(accessApp(),
						featureEffectInProgress, this, trigger, delayType);

				effectDecisions.add(decision);
				accessApp().demandDecision(decision);

		}
	}

	@Override
	public void discard() {
		discardChildren();
	}

	@Override
	protected void callCalculate () {
		// Both calculate and recalculate come here, with the current initialTargets, so the result
		// follows the latest target assignment.
		accessApp().accessFeatureBehaviorManager().recalculateTriggeredEffects(inProgress,trigger, initialTargets, delayType);
	}


	@Override
	protected void callRecalculate () {
		callCalculate();
	}


	@Override
	protected void callApply () {
		// Executes with the same trigger, target choice and delay type that the calculation used.
		accessApp().accessFeatureBehaviorManager().executeTriggeredFeature(inProgress,trigger, initialTargets, delayType);
	}

	@Override
	public List<AbstractCreatureInPlay> accessTargets() {
		// Copies the returned collection into a new ArrayList, so callers get a list they can
		// change.
		return new ArrayList(inProgress.accessTargets(initialTargets,app));
	}

	@Override
	public void assignTargets(List<AbstractCreatureInPlay> targets) {
		// Once targets are chosen explicitly, later calculation, apply and accessTargets calls
		// read the triggered target list.
		initialTargets = false;
		inProgress.assignTriggeredTargets(targets,trigger);

	}


	@Override
	public void update(Object commonPool) {
	}
}
