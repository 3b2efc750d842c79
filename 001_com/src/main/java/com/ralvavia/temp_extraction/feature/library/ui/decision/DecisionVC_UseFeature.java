/*
 * A deprecated decision for using or reviewing a feature behavior. It shows the caster banner, an
 * optional pool line, an editable name, the effect description and a target selector. The two
 * private constructors, reached through buildUseFeature, deep-clone the behavior by serialization
 * into a new FeatureBehaviorInProgress, so edits do not reach the passed behavior object. The
 * public constructor reviews an existing in-progress as given. The description field is the edit
 * clicker's subject and the pool field the pool clicker's, each opening an editor that reports
 * back through changed or update. Committing only validates and stores the display name.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.PoolEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.AbstractWorkflowEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel.FeatureEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

@Deprecated
public class DecisionVC_UseFeature extends DecisionVC implements ObjectUpdateListener<FeatureBehavior>, TableUpdateRequiredListener {

    private final AbstractApp app;
    private final ButtonMimicAdapter _clicker;
    private ButtonMimicAdapter _clickerPool;
    /**
     * Set on the JavaFX thread just before a pool editor is built and cleared when its stage
     * starts hiding; the click handler also reads it before queuing the task.
     */
    private boolean editorOpened;
    private FeatureBehaviorInProgress inProgress;

    private JTextField _textName;
    private JTextField _textPool;
    /**
     * Set only by the review constructor; the two use constructors leave it false.
     */
    private boolean isReview;
    private DecisionSubBody_FeatureTargetSelector subBodySelectTargets;
    private DecisionVC_UseFeature thisInstance = this;
    private JTextField description;
    private AbstractWorkflowEditorWindow abstractWorkflowEditorWindow;

    /**
     * The title comes from buildUseFeature. The caster's UIN, the behavior's name and the app's
     * role seed the in-progress, which works on a serialized deep copy of behavior.
     */
    private DecisionVC_UseFeature(AbstractApp app, AbstractCreatureInPlay creatureModel, FeatureBehavior behavior, String title) {
        super(title);
        this.app = app;
        this._clicker = new ButtonMimicAdapter(null, new DemandEditAction());
        FeatureBehavior toUse = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(behavior);
        this.inProgress = new FeatureBehaviorInProgress(creatureModel.getUIN(), behavior.getName(), toUse, app.accessRole());
    }

    /**
     * Same as the other use constructor, plus the source pool and a pool clicker; only this path
     * creates _clickerPool.
     */
    private DecisionVC_UseFeature(AbstractApp app, AbstractCreatureInPlay caster, FeatureBehavior behavior, Pool source, String title) {
        super(title);
        this.app = app;
        this._clicker = new ButtonMimicAdapter(null, new DemandEditAction());
        _clickerPool = new ButtonMimicAdapter(null, new DemandPoolAction());
        FeatureBehavior toUse = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(behavior);
        this.inProgress = new FeatureBehaviorInProgress(caster.getUIN(), behavior.getName(), toUse, app.accessRole());
        this.inProgress.setSourcePool(source);
    }

    /**
     * Review path: keeps the given in-progress as it is and creates no pool clicker, even when
     * that in-progress has a source pool.
     */
    public DecisionVC_UseFeature(AbstractApp app, FeatureBehaviorInProgress inProgress) {
        super("Review " + inProgress.getOwner() + " Effect");
        this.isReview = true;
        this.app = app;
        this.inProgress = inProgress;
        this._clicker = new ButtonMimicAdapter(null, new DemandEditAction());
    }

    public static DecisionVC_UseFeature buildUseFeature(AbstractApp app, AbstractCreatureInPlay caster, FeatureBehavior behavior) {
        return new DecisionVC_UseFeature(app, caster, behavior, "Use " + behavior.getType());
    }

    public static DecisionVC_UseFeature buildUseFeature(AbstractApp app, AbstractCreatureInPlay caster, FeatureBehavior behavior, Pool source) {
        return new DecisionVC_UseFeature(app, caster, behavior, source, "Use " + behavior.getType());
    }

    /**
     * Preferred size of the body: 280 wide by 200 high.
     */
    public static final Dimension defineSize() {
        return new Dimension(280, 200);
    }

    //getters and setters
    public boolean isReview() {
        return this.isReview;
    }

    protected final FeatureBehaviorInProgress getInProgress() {
        return this.inProgress;
    }

    /**
     * Labels and contents are paired by index. With a source pool, four labels (pool, action word,
     * effect, target) match the pool text, name, description and target view; without one, three
     * labels match the last three. Every label is fixed at 65 wide.
     */
    protected JComponent buildContent_Body() {
        JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0, 2));
        areaNorth.add(new ActorBannerView(this.app, this.inProgress.getCasterUIN()), BorderLayout.NORTH);

        String[] headers;
        if (this.inProgress.getSourcePool() != null)
            headers = new String[]{"pool", this.inProgress.getActionWord(), "effect", "target"};
        else
            headers = new String[]{this.inProgress.getActionWord(), "effect", "target"};
        JComponent[] wests = new JComponent[headers.length];
        for (int i = 0; i < headers.length; i++) {
            wests[i] = D20LF.L.labelCommon(headers[i]);
            PanelFactory.fixWidth(wests[i], 65);
        }
        // The detailed description fills both the read-only field and its tooltip, and the field
        // becomes the edit clicker's subject.
        String text = this.inProgress.getEffectDescription(true);
        this.description = D20LF.T.field(text, 15);
        this.description.setToolTipText(text);
        this.description.setEditable(false);
        this._clicker.setSubject(description);

        // Only the selector's collapsed view is placed in the body.
        subBodySelectTargets = new DecisionSubBody_FeatureTargetSelector(this);

        _textName = D20LF.T.field(this.inProgress.getDisplayName(), 18);
        // The caret is set to 0 so a long name shows from its start.
        _textName.setCaretPosition(0);


        JComponent[] contents;
        if (this.inProgress.getSourcePool() != null) {
            _textPool = D20LF.T.field(buildPoolDescription(), 18);
            _textPool.setEditable(false);
            // the review constructor creates no pool clicker
            if (this._clickerPool != null) this._clickerPool.setSubject(_textPool);

            contents = new JComponent[]{_textPool, _textName, description, subBodySelectTargets.buildCollapsedView()};
        } else {
            contents = new JComponent[]{_textName, description, subBodySelectTargets.buildCollapsedView()};
        }

        JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
        area.setBorder(D20LF.Brdr.padded(2));
        area.add(areaNorth, BorderLayout.NORTH);
        area.add(D20LF.Pnl.labeled(wests, contents), BorderLayout.CENTER);

        area.setPreferredSize(defineSize());

        return area;
    }


    @Override
    public void initialize() {

    }


    protected void recognizeTitlePressed() {

    }

    /**
     * The name is trimmed first. An empty result, for example from "   ", focuses the field and
     * throws UserVisibleException, so inProgress keeps its previous display name.
     */
    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        String name = _textName.getText().trim();
        if (name.length() < 1) {
            _textName.requestFocus();
            throw new UserVisibleException("Please enter a name");
        }
        inProgress.setDisplayName(name);
    }

    public void recognizeDoubleClick() {
        this.doClick_Commit();
    }

    @Override
    public void cleanup() {

    }


    public AbstractApp accessApp() {
        return this.app;
    }


    public void assignTargets(Collection<AbstractCreatureInPlay> targets) {
        this.inProgress.assignTargets(targets);
    }


    public java.util.List<AbstractCreatureInPlay> accessTargets() {
        // Returns a new ArrayList each call, so changing it does not change the collection the
        // in-progress returned.
        return new ArrayList<>(this.inProgress.accessTargets(this.app));
    }

    @Override
    public JComponent provideContent() {
        return null;
    }

    @Override
    public void changed(FeatureBehavior behavior) {
        // Refreshes the description and its tooltip with the detailed text, the same way
        // buildContent_Body fills them.
        String text = this.inProgress.getEffectDescription(true);
        this.description.setText(text);
        this.description.setToolTipText(text);
    }

    /**
     * Joins "cost: ", the pool's cost for this behavior's feature, a comma and the pool
     * description; a cost of 3 gives "cost: 3, " followed by the description.
     */
    private String buildPoolDescription() {
        return "cost: " + this.inProgress.getSourcePool().findCost(this.inProgress.getBehavior().getFeature()) + ", " + this.inProgress.getSourcePool().getDescription();
    }


    /**
     * The argument is not read. _textPool exists only after buildContent_Body has run with a
     * source pool.
     */
    @Override
    public void update(Object commonPool) {
        _textPool.setText(buildPoolDescription());
    }

    /**
     * The window field is checked before queuing and again inside the JavaFX task. It is cleared
     * when the stage hides, so a later click can open a new editor.
     */
    private class DemandEditAction implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // The editor is built on the FX thread, where a second click's task finds it open.
            if (abstractWorkflowEditorWindow == null) {
                JFXThread.runSafe(() -> {
                    if (abstractWorkflowEditorWindow != null)
                        return;
                    abstractWorkflowEditorWindow = new FeatureEditorWindow(new ObjectUpdateListener[]{thisInstance}, inProgress, accessApp());
                    abstractWorkflowEditorWindow.build();
                    abstractWorkflowEditorWindow.getStage().setOnHidden(ev -> abstractWorkflowEditorWindow = null);
                });
            }
        }
    }

    /**
     * The flag is checked before queuing and again inside the JavaFX task, so a second task queued
     * before the first builds finds it set and returns.
     */
    private class DemandPoolAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            if (!editorOpened) {
                JFXThread.runSafe(() -> {
                    if (editorOpened)
                        return;
                    // This decision is the only table-update listener handed to the pool editor.
                    PoolEditorWindow editorWindow = new PoolEditorWindow(new ArrayList<TableUpdateRequiredListener>() {{
                        add(thisInstance);
                    }}, inProgress.getSourcePool(), new ArrayList<Feature>(), accessApp(), false);
                    editorOpened = true;
                    editorWindow.build();
                    editorWindow.getStage().setOnHiding(ev -> editorOpened = false);
                });
            }
        }
    }
}
