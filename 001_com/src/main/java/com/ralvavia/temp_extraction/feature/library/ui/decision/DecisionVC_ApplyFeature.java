/*
 * Runs the top-level decision that applies a feature. Unless it is in review mode, the constructor
 * has the feature behavior manager calculate the feature at once. The body shows the actor banner
 * and a labeled form with the name, overcasting, description and a collapsed target summary.
 * demandEffectDecisions opens one child decision per effect through the app. Calculate,
 * recalculate and apply go to the manager. Targets are kept as UINs on the feature in progress and
 * turned back into creatures on demand.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.decision.effect.DecisionVC_ApplyFeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTextField;

@SuppressWarnings("ALL")
public class DecisionVC_ApplyFeature extends DecisionVC_ParentApplyFeature
		implements TableUpdateRequiredListener {

	private JTextField _textName;
	private DecisionVC_ApplyFeature thisInstance = this;

	public DecisionVC_ApplyFeature(AbstractApp app, FeatureBehaviorInProgress inProgress, boolean review) {
		// Passes a null trigger to the parent, so the impact sub-body and effect decisions cover
		// every effect.
		super("Apply "+inProgress.getOwner()+" feature ", app, inProgress, null, null, review);

		if (!review) {
			// Review mode skips the calculation and shows whatever values the feature in progress
			// already holds.
			callCalculate();
		}
		// Set after calculating, because callCalculate here does not read initialTargets.
		initialTargets = true;
	}

	public static Dimension defineSize() {
		return new Dimension(300, 200);
	}


	@Override
	protected JComponent buildContent_Body() {
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(
		0, 2));
		areaNorth.add(new ActorBannerView(app, accessFeatureInProgress().getCasterUIN()), BorderLayout.NORTH);

		String actionWord = accessFeatureInProgress().getActionWord();
		// Capitalizes the first letter, so "cast" becomes "Cast". An empty action word throws
		// StringIndexOutOfBoundsException.
		actionWord = actionWord.substring(0,1).toUpperCase()+actionWord.substring(1);
		// These four headers pair by position with the four components in contents below.
		String[] headers = { actionWord, "Level/Cost", "Effect", "Target(s)" };
		JComponent[] wests = new JComponent[headers.length];
		for (int i = 0; i < headers.length; i++) {
			wests[i] = D20LF.L.labelCommon(headers[i]);
			PanelFactory.fixWidth(wests[i], 65);
		}

		description = D20LF.T.field(accessFeatureInProgress().getEffectDescription(false),15);
		// Only the DM app gets the detailed description as a tooltip.
		if (accessApp() instanceof DM) {
			description.setToolTipText(accessFeatureInProgress().getEffectDescription(true));
		}
		description.setEditable(false);
		_clicker.setSubject(description);

		// Created before the contents array, because its collapsed view is one of the rows.
		impact = new DecisionSubBody_TotalFeatureImpact(this, null, initialTargets); 	// initialize here, cuz in builder we may reference this
		 overcasting = new DecisionSubBody_Overcasting(this);

		_textName = D20LF.T.field(accessFeatureInProgress().getDisplayName(), 18);
		// Places the caret at the start so a long name shows its beginning.
		_textName.setCaretPosition(0);
		
		JComponent contentPane = PanelFactory.newClearPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.LINE_AXIS));
		contentPane.add(_textName);
		contentPane.add(picLabel);

		JComponent[] contents = { contentPane, overcasting.buildCollapsedView(), description, impact.buildCollapsedView()};

		JComponent area = PanelFactory
				.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(2));

		area.add(areaNorth, BorderLayout.NORTH);
		area.add(D20LF.Pnl.labeled(wests, contents), BorderLayout.CENTER);

		// widen the panel for long feature names
		int width =  accessFeatureInProgress().getDisplayName().length()*(_textName.getFont().getSize()-5);
		if (width < 300) width = 300;
		Dimension dSize = new Dimension(width,this.defineSize().height);
		area.setPreferredSize(dSize);

		return area;
	}

	@Override
	protected void demandEffectDecisions() {
		// No filtering here: each effect gets its own child decision, added to effectDecisions and
		// demanded from the app.
		for (FeatureEffectInProgress featureEffectInProgress : accessFeatureInProgress().getEffectInProgresses()) {

				DecisionVC_ApplyFeatureEffect decision = new DecisionVC_ApplyFeatureEffect(accessApp(),
						featureEffectInProgress, this, null);

				effectDecisions.add(decision);
				accessApp().demandDecision(decision);

		}
	}

	@Override
	public void discard() {
		// Discards the child effect decisions first, then removes the template if one is needed.
		discardChildren();
		this.removeTemplateIfNeeded();
	}

	@Override
	protected void callCalculate () {
		accessApp().accessFeatureBehaviorManager().calculate(accessFeatureInProgress());
	}


	@Override
	protected void callRecalculate () {
		accessApp().accessFeatureBehaviorManager().recalculate(accessFeatureInProgress());
	}


	@Override
	protected void callApply () {
		app.accessFeatureBehaviorManager().executeFeature(accessFeatureInProgress());
	}

	@Override
	public List<AbstractCreatureInPlay> accessTargets() {
		// The feature stores target UINs, and the app resolves them into creatures on each call.
		return app.accessCreatures(accessFeatureInProgress().accessTargetsUINS());
	}

	@Override
	public void assignTargets(List<AbstractCreatureInPlay> targets) {
		accessFeatureInProgress().assignTargets(targets);

	}

	@Override
	public void update(Object commonPool) {
	}
}
