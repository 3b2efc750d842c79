/*
 * Shows and edits who a feature affects. In the expanded state it wraps a FeatureTargetView built
 * from the parent decision's feature in progress and its current targets. In the collapsed state
 * it shows one cell per affected creature, with that creature's HP delta and save marks. commit
 * writes the picked targets back to the decision, flags every effect for a full recalculation and
 * asks the decision to refresh. cleanup hands off to the picker, so the picker must be released
 * through this object once the decision ends.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.FeatureTargetView;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.lf.panel.SlidingPanel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class DecisionSubBody_TotalFeatureImpact extends DecisionSubBody_AbstractFeatureImpact {

	/**
	 * Stays null until buildSubBody runs, so provideContent, commit and cleanup all do nothing
	 * when the expanded view was never built.
	 */
	private FeatureTargetView _targets;


	public DecisionSubBody_TotalFeatureImpact(DecisionVC_AbstractApplyFeature decision, FeatureEffectTrigger trigger, boolean initialTargets) {
		super(decision, trigger, initialTargets);
	}

	@Override
	protected String defineTitle() {
		return null;
	}

	/**
	 * Builds the picker from the decision's feature in progress and its current target list, and
	 * caps the view's height at 150.
	 */
	protected JComponent buildSubBody() {
		this._targets = new FeatureTargetView(accessApp(), ((DecisionVC_AbstractApplyFeature) accessDecision()).accessFeatureInProgress(),
				((DecisionVC_AbstractApplyFeature) accessDecision()).accessTargets());
		JComponent subBody = this._targets.buildView();

		PanelFactory.fixHeight(subBody, 150);

		return subBody;
	}

	

	public JComponent provideContent() {
		// The superclass builds the content first, and selection runs only after that if the
		// picker has been created.
		JComponent comp = super.provideContent();

		if (_targets != null) {
			this._targets.runSelection();
		}

		return comp;
	}

	/**
	 * Steps run in this order: the picker commits its choice, the targets go to the decision,
	 * effects are flagged, and then the decision is notified and refreshed.
	 */
	public void commit() throws UserVisibleException, UserCancelledException {
		if (_targets != null) {
			this._targets.commit();



			// The cast is narrower than the constructor's parameter type, so commit needs a
			// DecisionVC_ParentApplyFeature and throws ClassCastException on any other decision.
			DecisionVC_ParentApplyFeature decision = (DecisionVC_ParentApplyFeature)accessDecision();
			decision.assignTargets(_targets.accessTargets());

			decision.changed(decision.accessFeatureInProgress().getBehavior());
			// Every effect of the feature is flagged, not only those for this sub-body's trigger,
			// so all of them get recomputed against the new targets.
			for (FeatureEffectInProgress feig : accessFeatureInProgress().getEffectInProgresses()) {
				feig.getEffect().setTotalRecalculationRequired(true);
				feig.getEffect().setResolved(false);
			}
			decision.changed(accessFeatureInProgress().getBehavior());
			decision.update();
			decision.setExpandEnabled(true);
		}
	}

	/**
	 * The picker stops hearing the map when the decision ends.
	 */
	@Override
	public void cleanup() {
		if (_targets != null)
			_targets.cleanup();
	}

	/**
	 * The collapsed view is rebuilt from the decision's current targets on every call.
	 */
	protected JComponent accessCollapsedView () {


		return this.getView();


	}

	private JComponent getView () {
		DecisionVC_AbstractApplyFeature decision = (DecisionVC_AbstractApplyFeature)accessDecision();

		List<AbstractCreatureInPlay> targets = decision.accessTargets();
		// When there are no targets, a padded "no targets" label is shown instead of the grid.
		if (targets.size() == 0) {
			JComponent label = D20LF.L.labelCommon("no targets", 2, 16);
			label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
			return label;
		}

		// One row with as many columns as creature cells, and a 2-pixel horizontal gap between
		// them.
		JComponent areaTargets = PanelFactory.newClearPanel(new GridLayout(
		1, 0, 2, 0));

		// Whether the feature has primary and secondary saves is worked out once and used for
		// every creature cell.
		boolean hasPrimarySave  = decision.accessFeatureInProgress().behavior.getFeatureUsage()
				.getPrimarySave().hasSavingThrow();
		boolean hasSecondarySave  = decision.accessFeatureInProgress().behavior.getFeatureUsage()
				.getSecondarySave().hasSavingThrow();

		List<FeatureEffectInProgress> effectToCollect;

		// With a trigger set, only that trigger's effects are gathered; with a null trigger, every
		// effect of the feature is.
		if (trigger!=null) {
			effectToCollect = decision.accessFeatureInProgress()
					.getTriggeringEffects(trigger);
		}
		else {
			effectToCollect = decision.accessFeatureInProgress().getEffectInProgresses();
		}

		// each creature is shown once, even when targeted by several effects
		Set<AbstractCreatureInPlay> creatureInPlaySet = new HashSet<>();
		for (FeatureEffectInProgress effectInProgress : effectToCollect) {
			// The decision's isInitialTargets flag picks which of each effect's target lists is
			// read.
			for (AbstractCreatureInPlay creatureInPlay : effectInProgress.accessTargets(decision.isInitialTargets(),app)) {
				creatureInPlaySet.add(creatureInPlay);
			}
		}

		// A HashSet has no defined iteration order, so the cells may come out in a different order
		// from the target list.
		for (AbstractCreatureInPlay creatureInPlay : creatureInPlaySet) {

				handleCreature(areaTargets, hasPrimarySave, hasSecondarySave, creatureInPlay);
			}


		areaTargets.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));

		SlidingPanel adjustable = D20LF.Pnl.adjustable(PanelFactory
		.newHuggingPanelW(areaTargets));
		// The target row is held in a sliding panel with a horizontal delta of 50, so it can be
		// shifted when it is wider than the space it has.
		adjustable.setDeltaX(50);

		return adjustable;
	}

	/**
	 * Adds one cell for the creature showing the HP delta from the impact data map, keyed by the
	 * creature's UIN, and the marks of its saves.
	 */
	private void handleCreature (JComponent areaTargets, boolean hasPrimarySave, boolean hasSecondarySave, AbstractCreatureInPlay creatureInPlay) {

		// only creatures with computed impact data are shown
		if (accessFeatureInProgress()
		.getImpactDataMap().get(creatureInPlay.getUIN()) == null) return;

		// The check above guarantees this lookup is non-null.
		CreaturesFeatureImpactData impact = accessFeatureInProgress().getImpactDataMap().get(creatureInPlay.getUIN());
		// The icon depends both on whether the feature has that save and on whether this
		// creature's save result is on the current round.
		byte primarySaveStatus = chooseSaveStatusIcon(hasPrimarySave, impact.isPrimarySaveResultOnRound());
		byte secondarySaveStatus = chooseSaveStatusIcon(hasSecondarySave, impact.isSecondarySaveResultOnRound());

		areaTargets.add( new EffectedCreature(creatureInPlay,
				primarySaveStatus,secondarySaveStatus, accessFeatureInProgress().getImpactDataMap().get(Long.valueOf(creatureInPlay.getUIN())).getHpDelta()));


	}



}
