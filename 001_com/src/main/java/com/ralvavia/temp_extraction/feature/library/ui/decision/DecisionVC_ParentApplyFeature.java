/*
 * Base for a decision panel that applies a feature in progress and can split it into child
 * decisions, one per effect, which subclasses create in demandEffectDecisions. The expand button
 * switches between the collapsed view and those children. Collapsing, committing and opening the
 * editor each empty the child list by committing every child, and discarding empties it by
 * discarding them. The feature editor is built on the JavaFX thread and reports back through
 * changed, which rebuilds the view on the Swing thread and expands again if children were showing.
 * Subclasses supply the calculate, recalculate and apply steps and must set impact before update
 * runs.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.decision.effect.DecisionVC_ApplyFeatureEffect;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.WebViewWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.AbstractWorkflowEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.FeatureEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@SuppressWarnings("unused")
public abstract class DecisionVC_ParentApplyFeature extends DecisionVC_AbstractApplyFeature implements ObjectUpdateListener<FeatureBehavior> {

    protected final FeatureEffectTrigger trigger;
    /**
     * Built with a null subject, so DemandAction only fires once some component is assigned to it
     * as subject.
     */
    protected final ButtonMimicAdapter _clicker;
    //decision children
    protected List<DecisionVC_ApplyFeatureEffect> effectDecisions;
    /**
     * update dereferences impact without a null check, so a subclass must set it before update or
     * changed runs; overcasting may stay null.
     */
    protected DecisionSubBody_TotalFeatureImpact impact;
    protected DecisionSubBody_Overcasting overcasting;
    /**
     * changed rewrites this field, so it must be set before the feature editor reports a change.
     */
    protected JTextField description;
    protected AbstractWorkflowEditorWindow abstractWorkflowEditorWindow;
    protected JLabel picLabel = new JLabel(new ImageIcon(D20LF.Icn.info()));
    /**
     * _buttonCommitAll and _buttonExpand are created in buildContent_Console and stay null until
     * then, so the enable setters and the body swaps below depend on that method having run.
     */
    private JButton _buttonCommitAll;
    private JButton _buttonExpand;
    /**
     * Lets the inner action class hand this decision to the editor as its update listener.
     */
    private DecisionVC_ParentApplyFeature thisInstance = this;
    /** Set on the Swing thread while an editor window is being opened or is open. */
    private boolean editorOpen;

    public DecisionVC_ParentApplyFeature(String title, AbstractApp dm, FeatureBehaviorInProgress inProgress, FeatureEffectInProgress effectInProgress, FeatureEffectTrigger trigger, boolean isReview) {
        super(title, dm, inProgress, effectInProgress);
        this._clicker = new ButtonMimicAdapter(null, new DemandAction());
        this.trigger = trigger;
        effectDecisions = new ArrayList<DecisionVC_ApplyFeatureEffect>();

        //to show templates on the map when reviewing
        if (inProgress.getBehavior().getFeatureUsage().isTemplate() && isReview) {
            // The instrument is assigned, used to create each stored template with silent placing
            // on, then dismissed once all of them exist.
            MapInstrument_Template instrument = new MapInstrument_Template(app, app.getTemplateCommands());
            instrument.setSilentPlacing(true);
            app.accessMapConsoleView().assignInstrument(instrument);
            for (MapTemplate template : inProgress.getTemplates()) {
                instrument.accessCommands().createTemplate(template);
            }
            app.accessMapConsoleView().dismissCurrentInstrument(instrument);
        }

        // Clicking the info icon opens the description window for the constructor's inProgress,
        // which the listener captures.
        picLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                runInfoWindow(inProgress);
            }
        });
    }


    /**
     * The window is built and shown inside JFXThread.runSafe, with the feature usage's description
     * as content and the in-progress name as title.
     */
    private void runInfoWindow(FeatureBehaviorInProgress inProgress) {
        JFXThread.runSafe(() -> {
            final WebViewWindow info = new WebViewWindow(inProgress.getBehavior().getFeatureUsage().getDescription());
            info.setTitle(inProgress.getName());
            info.show();
        });
    }

    @Override
    public void changed(FeatureBehavior behavior) {
        // The work is posted to the Swing thread. Children are committed first, which empties the
        // list, so the later expandLogic call takes its expand branch and builds fresh children
        // after the recalculation.
        SwingUtilities.invokeLater(() -> {
            // Read before commitChildren, which always empties the list. Read afterwards, this would
            // always be false and the children would never be rebuilt.
            boolean reExpand = !effectDecisions.isEmpty();
            commitChildren();
            callRecalculate();

            this.description.setText(
                    inProgress.getEffectDescription(false)
            );
            // Only a DM app gets the detailed description as a tooltip.
            if (this.accessApp() instanceof DM) {
                this.description.setToolTipText(
                        inProgress.getEffectDescription(true)
                );
            }
            update();

            if (reExpand) {
                expandLogic();
            }
        });
    }

    /**
     * Both extra buttons stay disabled while another body replaces this one, and restoreBody
     * enables them again.
     */
    @Override
    public void substituteBody(BodyReplacer content) {
        super.substituteBody(content);
        _buttonCommitAll.setEnabled(false);
        _buttonExpand.setEnabled(false);
    }

    @Override
    public void restoreBody() {
        super.restoreBody();
        _buttonCommitAll.setEnabled(true);
        _buttonExpand.setEnabled(true);
    }

    public void setExpandEnabled(boolean value) {
        _buttonExpand.setEnabled(value);
    }

    /**
     * Enables or disables the commit-all button and the inherited single commit button together.
     */
    public void setCommitButtonEnabled(boolean value) {
        _buttonCommitAll.setEnabled(value);
        _buttonCommit.setEnabled(value);
    }

    @Override
    protected JComponent buildContent_Console() {
        // Hides the inherited commit button and adds commit-all and expand buttons. expandLogic
        // then swaps which of the two commit buttons is visible.
        JPanel area = (JPanel) super.buildContent_Console();

        _buttonCommit.setVisible(false);
        _buttonCommitAll = LAF.Button.okAll(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commitAll_Logic();
            }
        });
        _buttonExpand = LAF.Button.expand(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                expandLogic();
            }
        });

        area.add(_buttonCommitAll);
        area.add(_buttonExpand);

        return area;
    }

    /**
     * Toggles on list size. When the list is empty, the subclass fills the children, the single
     * commit button shows but stays disabled, and commit-all hides. Otherwise every child is
     * committed, which empties the list, and commit-all returns. Collapsing therefore commits the
     * children and never discards them.
     */
    private void expandLogic() {
        if (effectDecisions.size() == 0) {
            demandEffectDecisions();
            _buttonCommit.setVisible(true);
            _buttonCommit.setEnabled(false);
            _buttonCommitAll.setVisible(false);
        } else {
            commitChildren();
            _buttonCommit.setVisible(false);
            _buttonCommitAll.setVisible(true);
        }
    }

    protected abstract void demandEffectDecisions();


    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        // Any children still open are committed before the subclass's apply step runs.
        commitChildren();
        callApply();
    }

    @Override
    public void update() {
        this.impact.updateCollapsedView();
        if (overcasting != null) overcasting.updateCollapsedView();
    }

    protected void commitAll_Logic() {
        commitChildren();
        // doClick_Commit runs commit(), whose second commitChildren finds an empty list and does
        // nothing.
        doClick_Commit();
    }

    @Override
    public void discard() {
        discardChildren();
    }


    /**
     * Only for template usages: each stored template is deleted from the map by its id, then the
     * instrument is dismissed. For other usages this does nothing.
     */
    protected void removeTemplateIfNeeded() {
        if (this.accessFeatureInProgress().getBehavior().getFeatureUsage().isTemplate()) {
            MapInstrument_Template inst = new MapInstrument_Template(this.app, this.app.getTemplateCommands());
            for (MapTemplate template : this.accessFeatureInProgress().getTemplates()) {
                inst.accessCommands().deleteTemplate(template.getId(), true);
            }
            this.app.accessMapConsoleView().dismissCurrentInstrument(inst);
        }
    }

    /**
     * Discard all child decisions and clear list
     */
    protected void discardChildren() {
        //discard all children
        ListIterator litr = this.effectDecisions.listIterator();
        // Each child is removed through the iterator before its discard runs, so a removeChild
        // call made during that discard finds nothing to remove and leaves the list, and this
        // iteration, undisturbed.
        while (litr.hasNext()) {
            DecisionVC element = (DecisionVC) litr.next();
            litr.remove();
            element.doClick_Discard();
        }
    }

    /**
     * Apply all child decisions and clear list
     */
    public void commitChildren() {
        //Commit all children
        ListIterator litr = this.effectDecisions.listIterator();
        // Same order as discardChildren: remove through the iterator first, then commit the child.
        while (litr.hasNext()) {
            DecisionVC element = (DecisionVC) litr.next();
            // If the child's commit calls removeChild, the object is already gone, so that remove
            // leaves the list unchanged.
            litr.remove();
            element.doClick_Commit();
        }
    }


    /**
     * Once the last child is gone, setEnabledCommitButton(true) is called so the panel can be
     * committed again.
     */
    public void removeChild(DecisionVC decisionVC) {
        this.effectDecisions.remove(decisionVC);
        if (this.effectDecisions.size() == 0)
            this.setEnabledCommitButton(true);
    }

    protected abstract void callCalculate();

    protected abstract void callRecalculate();

    protected abstract void callApply();

    /**
     * True when the effect's trigger is none of OnEnter, OnExit or OnStay.
     */
    private boolean checkEffectTemplateTriggered(FeatureEffect effect) {
        return !effect.getTrigger().equals(FeatureEffectTrigger.OnEnter) &&
                !effect.getTrigger().equals(FeatureEffectTrigger.OnExit) &&
                !effect.getTrigger().equals(FeatureEffectTrigger.OnStay);
    }

    /**
     * True when the effect's trigger is none of OnTarget, OnCaster or OnCancel.
     */
    private boolean checkRoundTriggered(FeatureEffect effect) {
        return !effect.getTrigger().equals(FeatureEffectTrigger.OnTarget) &&
                !effect.getTrigger().equals(FeatureEffectTrigger.OnCaster) &&
                !effect.getTrigger().equals(FeatureEffectTrigger.OnCancel);
    }

    /**
     * editorOpen is set at once because abstractWorkflowEditorWindow is only assigned later, on
     * the JavaFX thread. Checking the window field alone would let a second click before then open
     * a second editor. Children are committed, and expand and commit are disabled, while the
     * editor is open. When the stage hides, the window field is cleared, and the flag and buttons
     * are reset on the Swing thread.
     */
    private class DemandAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if (abstractWorkflowEditorWindow == null && !editorOpen) {
                editorOpen = true;
                commitChildren();
                setExpandEnabled(false);
                setCommitButtonEnabled(false);
                JFXThread.runSafe(() -> {
                    abstractWorkflowEditorWindow = new FeatureEditorWindow(new ObjectUpdateListener[]{thisInstance}, inProgress, accessApp());
                    abstractWorkflowEditorWindow.build();
                    abstractWorkflowEditorWindow.getStage().setOnHidden(we -> {
                        abstractWorkflowEditorWindow = null;
                        SwingUtilities.invokeLater(() -> {
                            editorOpen = false;
                            setExpandEnabled(true);
                            setCommitButtonEnabled(true);
                        });
                    });
                });
            }
        }
    }
}
