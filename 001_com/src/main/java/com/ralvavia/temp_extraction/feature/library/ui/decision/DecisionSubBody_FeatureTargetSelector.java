/*
 * Lets the user pick the creatures a feature use will target. buildSubBody creates the
 * FeatureTargetView that demand, commit and cleanup later use, so it must run first. demand
 * empties the view, starts a selection and re-declares each target the decision already holds. For
 * template features it also keeps the map instrument that the selection armed. commit copies the
 * view's creatures back into the decision, refreshes the collapsed row and, for template features,
 * dismisses that instrument. The collapsed view shows either a prompt or one clickable icon per
 * target.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.creature.TargetedCreature;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.ralvavia.temp_extraction.feature.library.ui.FeatureTargetView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.TemplateMode_Abstract;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.lf.panel.SlidingPanel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Sub-body for choosing creature targets. It loads the decision's targets into a
 * FeatureTargetView and writes the edited list back on commit.
 */
@Deprecated
public class DecisionSubBody_FeatureTargetSelector extends DecisionVCSubBody {

    /**
     * Null until buildSubBody runs.
     */
    private FeatureTargetView _targets;
    /**
     * Set only by useTemplate, so it stays null unless demand ran for a template feature.
     */
    private MapInstrument_Template _instrument;

    public DecisionSubBody_FeatureTargetSelector(DecisionVC_UseFeature decision) {
        super(decision, decision);
    }

    @Override
    protected String defineTitle() {
        return "Select Targets";
    }

    @Override
    protected JComponent buildSubBody() {
        DecisionVC_UseFeature decision = (DecisionVC_UseFeature) accessDecision();
        _targets = new FeatureTargetView(decision.accessApp(), decision.getInProgress(), decision.accessTargets());

        JComponent subBody = _targets.buildView();
        PanelFactory.fixHeight(subBody, 150);

        return subBody;
    }

    @Override
    public void demand() {
        DecisionVC_UseFeature decision = (DecisionVC_UseFeature) accessDecision();

        // Emptied first so a repeated demand does not stack the previous round's targets on top of
        // the decision's list.
        _targets.clearTargets();

        List<AbstractCreatureInPlay> targets = decision.accessTargets();

        GenericInitModel game = decision.accessApp().accessGame();
        // Selection starts before the targets are declared and before useTemplate, which reads the
        // instrument this call armed.
        _targets.runSelection();
        for (int i = 0; i < targets.size(); i++)
            _targets.recognizeDeclareTarget(new Target_CreatureInPlay(targets.get(i).getUIN(), game));

        if (decision.getInProgress().getBehavior().getFeatureUsage().isTemplate())
            useTemplate();
    }

    @Override
    public void cleanup() {
        _targets.cleanup();
    }

    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        DecisionVC_UseFeature decision = (DecisionVC_UseFeature) accessDecision();

        // Each selected creature is wrapped and then unwrapped. Every wrapper is a
        // Target_CreatureInPlay, so the list handed to the decision has one entry per selected
        // creature, in the view's order.
        List<Target_Abstract> rawTargets = new ArrayList<>();
        for (AbstractCreatureInPlay target : _targets.accessTargets())
            rawTargets.add(new Target_CreatureInPlay(target));
        ArrayList<AbstractCreatureInPlay> targets = new ArrayList<AbstractCreatureInPlay>(rawTargets.size());
        for (Target_Abstract target : rawTargets) {
            if (target instanceof Target_CreatureInPlay)
                targets.add(((Target_CreatureInPlay) target).accessTarget());
        }

        // Assigned before updateCollapsedView so the collapsed row is rebuilt from the new list.
        decision.assignTargets(targets);

        updateCollapsedView();

        if (decision.getInProgress().getBehavior().getFeatureUsage().isTemplate())
            dismissTemplateInstrument();
    }

    @Override
    public void discard() {
        // Runs whether or not the feature uses a template, unlike the check in commit.
        dismissTemplateInstrument();

        updateCollapsedView();
    }

    public DecisionVC_UseFeature accessParent() {
        return (DecisionVC_UseFeature) accessDecision();
    }

    @Override
    protected JComponent accessCollapsedView() {
        DecisionVC_UseFeature decision = accessParent();
        List<AbstractCreatureInPlay> targets = decision.accessTargets();

        // With no targets yet, a prompt label is shown in place of icons.
        if (targets.size() == 0) {
            JComponent label = D20LF.L.labelCommon("click to target", 2, 16);
            label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
            return label;

        } else {
            // One row, one column per target, with 2-pixel gaps.
            JComponent areaTargets = PanelFactory.newClearPanel(new GridLayout(1, 0, 2, 0));
            for (int i = 0; i < targets.size(); i++) {
                try {
                    // Each icon gets the parent's app and the listener from buildDemandAction as
                    // its press action.
                    class Provy implements TargetedCreature.Provider {
                        @Override
                        public AbstractApp peekApp() {
                            return accessParent().accessApp();
                        }

                        @Override
                        public ActionListener buildPressAction() {
                            return buildDemandAction();
                        }
                    }

                    areaTargets.add(new TargetedCreature(targets.get(i), new Provy()));
                } catch (Exception e) {
                    LoggingManager.severe(DecisionSubBody_FeatureTargetSelector.class, "Failed to add TargetedCreature for: " + targets.get(i), e);
                }
            }

            areaTargets.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));

            SlidingPanel adjustable = D20LF.Pnl.adjustable(PanelFactory.newHuggingPanelW(areaTargets));
            adjustable.setDeltaX(50);
            return adjustable;
        }
    }

    private void useTemplate() {
        // The target view armed the template instrument as its selection ran.
        _instrument = (MapInstrument_Template) accessParent().accessApp().accessMapConsoleView().accessInstrument();
    }

    /**
     * Mode 0 gives a burst, 1 a cone, 3 a line, and 2, 4 or 5 a box; any other value leaves mode
     * null, and null is what gets assigned.
     */
    private void assignTemplateMode(MapTemplate template) {
        TemplateMode_Abstract mode = null;
        if (0 == template.getMode()) {
            mode = new TemplateMode_Burst(_instrument, template);
        } else if (2 == template.getMode() || 4 == template.getMode() || 5 == template.getMode()) {
            mode = new TemplateMode_Box(_instrument, template);
        } else if (3 == template.getMode()) {
            mode = new TemplateMode_Line(_instrument, template);
        } else if (1 == template.getMode()) {
            mode = new TemplateMode_Cone(_instrument, template);
        }
        _instrument.assignMode(mode);
    }

    private void dismissTemplateInstrument() {
        accessParent().accessApp().accessMapConsoleView().dismissCurrentInstrument(_instrument);
    }

}
