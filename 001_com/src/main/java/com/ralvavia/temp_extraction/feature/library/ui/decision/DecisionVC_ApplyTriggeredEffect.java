/*
 * Shows the triggered effects of a feature for one trigger and delay type, and is marked
 * deprecated. Its calculate, recalculate, apply and cleanup overrides are empty, so this decision
 * itself makes no feature behavior manager calls. It opens child effect decisions for the effects
 * whose trigger and delay type match. Targets are always read from and written to the feature's
 * triggered target list.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.decision.effect.DecisionVC_ApplyFeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

@Deprecated
@SuppressWarnings("ALL")
public class DecisionVC_ApplyTriggeredEffect extends DecisionVC_ParentApplyFeature
{

	private TriggerDelayType delayType;
	private JTextField _textName;

	public DecisionVC_ApplyTriggeredEffect(DM dm, FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger, boolean review,
										   TriggerDelayType delayType) {
		// trigger and delayType must be non-null, because their names go into the title.
		super("Apply " + inProgress.getName() + " "+trigger.getName()+" "+delayType.getName()+" triggered effects ", dm, inProgress,   null, trigger, review);

		if (!review) {
			callCalculate();
		}
		for (FeatureEffectInProgress featureEffectInProgress : inProgress.getEffectInProgresses()) {
			if (!featureEffectInProgress.getEffect().getTrigger().equals(trigger))
				continue;
		}

		this.delayType = delayType;
	}


	@Override
	protected JComponent buildContent_Body() {
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(
		0, 2));
		areaNorth.add(new ActorBannerView(app, inProgress.getCasterUIN()), BorderLayout.NORTH);

		// The third row, "total", holds the impact sub-body's collapsed summary of the affected
		// creatures.
		String[] headers = { inProgress.getActionWord(), "effect", "total" };
		JComponent[] wests = new JComponent[headers.length];
		for (int i = 0; i < headers.length; i++) {
			wests[i] = D20LF.L.labelCommon(headers[i]);
			PanelFactory.fixWidth(wests[i], 65);
		}


		// Created before the contents array, because its collapsed view is one of the rows.
		impact = new DecisionSubBody_TotalFeatureImpact(this, trigger, initialTargets); 	// initialize here, cuz in builder we may reference this

		_textName = D20LF.T.field(inProgress.getDisplayName(), 18);
		_textName.setCaretPosition(0);
		
		description = D20LF.T.field(inProgress.getEffectDescription(false),15);
		if (accessApp() instanceof DM) {
			description.setToolTipText(inProgress.getEffectDescription(true));
		}
		description.setEditable(false);
		_clicker.setSubject(description);

		// The name field goes in directly, without the picture label the other apply decisions put
		// beside it.
		JComponent[] contents = { _textName, description, impact.buildCollapsedView()};


		JComponent area = PanelFactory
				.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(2));

		area.add(areaNorth, BorderLayout.NORTH);
		area.add(D20LF.Pnl.labeled(wests, contents), BorderLayout.CENTER);

		area.setPreferredSize(defineSize());

		return area;
	}



	@Override
	protected void demandEffectDecisions() {
		// Same matching as the trigger decision: the trigger must be equal and the delay type must
		// match. Effects that are skipped print their full description.
		for (FeatureEffectInProgress featureEffectInProgress : inProgress.getEffectInProgresses()) {
			if (!featureEffectInProgress.getEffect().getTrigger().equals(trigger))
				continue;

			if (!delayType.equals(featureEffectInProgress.getEffect().getDelayType())) {
				System.out.println("skipped "+featureEffectInProgress.getEffect().getFullDescription(true));
				continue;
			}
			DecisionVC_ApplyFeatureEffect decision = new DecisionVC_ApplyFeatureEffect(accessApp(),
					featureEffectInProgress, this,trigger, delayType);

			effectDecisions.add(decision);
			accessApp().demandDecision(decision);

		}
	}

	@Override
	protected void callCalculate() {

	}

	@Override
	public List<AbstractCreatureInPlay> accessTargets() {
		// Ignores initialTargets and always returns a fresh copy of the triggered targets.
		return new ArrayList(inProgress.accessTriggeredTargets(app));
	}

	@Override
	public void assignTargets(List<AbstractCreatureInPlay> targets) {
		// Unlike DecisionVC_ApplyTrigger, this leaves initialTargets unchanged.
		inProgress.assignTriggeredTargets(targets,trigger);

	}

	@Override
	protected void callRecalculate() {

	}

	@Override
	protected void callApply() {

	}

	@Override
	public void cleanup() {

	}


}
