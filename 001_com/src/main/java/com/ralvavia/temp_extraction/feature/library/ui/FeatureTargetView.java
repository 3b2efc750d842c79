/*
 * Collects the targets for a feature in progress and shows each one as a row with a status icon, a
 * name and a remove button. When the feature's usage is not a template, a target-cell map
 * instrument is armed and each creature declared through the target broadcaster is added once.
 * When it is a template, a serialized copy of the usage's template pool tracks remaining counts,
 * and runTemplate clones the template chosen in the combo under a fresh id and hands it to a
 * template instrument; each placement of such a clone uses up one count and recomputes the targets
 * from all placed templates. commit stores the placed templates on the feature and deletes the
 * ones it held before, while cleanup only detaches. The panel and combo are made in
 * buildContent_Initial, which must run before runSelection or any event.
 */
package com.ralvavia.temp_extraction.feature.library.ui;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.CreatureStatusView;
import com.calsatro.d20.common.decision.DecisionLAF;
import com.calsatro.d20.common.decision.DemandCreatureAction;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.common.map.instrument.MapInstrument_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetCell;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.TemplateMode_Abstract;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;
import com.calsatro.d20.common.target.DeclareTargetListener;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.sengent.common.ObjectLibrary;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FeatureTargetView extends D20AbstractMVC implements DeclareTargetListener {

    private final AbstractApp _app;
    /**
     * A set, so a creature is listed once; the constructor copies the given list into it.
     */
    private Set<AbstractCreatureInPlay> _targets;

    // Empty until the usage is a template when selection runs: a feature that takes a template
    // while the view is open (its editor saved) commits no template.
    private Map<String, MapTemplate> templatesPlaced = new HashMap<>();
    /**
     * Working copy of the usage's pool: counts drop here as clones are placed, while the usage's
     * own holder still supplies the total shown after the slash.
     */
    private MapTemplateDataHolder templatesPool;
    private MapTemplate currentOrigin;
    /**
     * Ids of every clone runTemplate has armed; placements whose id is not in this set are
     * ignored.
     */
    private Set<String> currentIdPool = new HashSet<>();
    private JLabel labelCurrentCount;
    private JLabel labelTotalCount;

    private JComponent _contentTargets;
    private JComboBox<Object> templatesCombo;


    /**
     * Either a MapInstrument_TargetCell or a MapInstrument_Template; template-only code casts it
     * to the latter.
     */
    private MapInstrument_Abstract _instrument;

    private TemplateMode_Abstract mode;

    private FeatureBehaviorInProgress _inProgress;

    /**
     * Templates the feature held when template data was last read; commit deletes them from the
     * map once the new ones are stored.
     */
    private List<MapTemplate> previous = new ArrayList<>();


    public FeatureTargetView(AbstractApp app, FeatureBehaviorInProgress inProgress, List<AbstractCreatureInPlay> targets) {
        _app = app;
        _inProgress = inProgress;
        _targets = new HashSet<>(targets);
        initMpTemplate();
    }


    /**
     * The template pool stays null unless the usage is a template. Template-only paths must not run
     * otherwise.
     */
    private void initMpTemplate() {
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            initTemplateData();
        }
    }

    /**
     * Also reruns from runSelection and from the clear button, so each call restores the full
     * counts and forgets placed ids and templates.
     */
    private void initTemplateData() {
        previous = new ArrayList<>(_inProgress.getTemplates());
        currentIdPool = new HashSet<>();
        templatesPlaced = new HashMap<>();
        // Deep cloned so that decreaseCountFor never changes the usage's own counts.
        templatesPool = (MapTemplateDataHolder) ObjectLibrary.deepCloneUsingSerialization(_inProgress.getBehavior().getFeatureUsage().getTemplateDataHolder());
    }

    public void assignInstrument(MapInstrument_Abstract instrument) {
        _instrument = instrument;
        _app.accessMapConsoleView().assignInstrument(_instrument);
    }

    /**
     * The listener is added in both modes; it is removed again only by cleanup or commit.
     */
    public void runSelection() {
        _app.accessBroadcaster_DeclareTarget().addListener(this);
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            initMpTemplate();
            initMapTemplateInstrument();
            runTemplate();
        } else {
            _instrument = new MapInstrument_TargetCell(_app.accessMapView());
            _app.accessMapConsoleView().assignInstrument(_instrument);
        }
    }

    private void initMapTemplateInstrument() {
        this._instrument = new MapInstrument_Template(_app, _app.getTemplateCommands());
        ((MapInstrument_Template) _instrument).setSilentPlacing(true);
        _app.accessMapConsoleView().assignInstrument(_instrument);
    }

    @Override
    public void recognizeDeclareTarget(Target_Abstract target) {
        if (!_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            // Declared targets are cast to Target_CreatureInPlay without a check, so only creature
            // targets are expected here.
            AbstractCreatureInPlay ctr = ((Target_CreatureInPlay) target).accessTarget();
            // A creature that is already listed gets no second row.
            if (!_targets.contains(ctr)) {
                _targets.add(ctr);
                _contentTargets.add(new TargetContent(ctr));
                JComponent view = getView();
                view.validate();
                view.repaint();
            }
        }
    }

    @Override
    public void recognizeTemplatePlaced(MapTemplate template) {
        // Only clones armed by runTemplate count; other templates placed on the map are ignored.
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate() && currentIdPool.contains(template.getId())) {
            // A count is spent once per id, so moving an already placed clone costs nothing.
            // Example: with a pool of 3, placing clone A leaves 2, and placing A again still
            // leaves 2.
            if (!templatesPlaced.containsKey(template.getId())) {
                templatesPool.decreaseCountFor(currentOrigin);
            }
            // Targets are rebuilt from every placed template rather than added to, so a moved
            // template drops creatures it no longer covers and overlapping templates list a
            // creature once.
            clearTargets();
            templatesPlaced.put(template.getId(), template);
            for (MapTemplate existing : templatesPlaced.values()) {
                List<AbstractCreatureInPlay> justTargeted = FeatureMapTemplateCalculator.findTargetedCreaturesUnderTemplate(existing, _app);
                _targets.addAll(justTargeted);
            }
            fillTargetsPanel(_targets);
            // Arms the next clone under a new id, if any count remains.
            runTemplate();
            JComponent view = getView();
            view.validate();
            view.repaint();
        }
    }

    /**
     * Appends rows without clearing; callers that rebuild the list call clearTargets first.
     */
    private void fillTargetsPanel(Collection<AbstractCreatureInPlay> targets) {

        for (AbstractCreatureInPlay creatureInPlay : targets) {
            _contentTargets.add(new TargetContent(creatureInPlay));
        }
    }

    protected JComponent buildContent_Initial() {
        // One column, any number of rows, with 2 pixels between rows.
        _contentTargets = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
        _contentTargets.setBorder(D20LF.Brdr.padded(4));

        fillTargetsPanel(_targets);

        JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(_contentTargets), 22, 31);
        sPane.setBorder(D20LF.Brdr.outlineAlpha());
        sPane.setCursor(new Cursor(Cursor.HAND_CURSOR));

        JPanel area = LAF.Area.Background.one();
        area.add(sPane, BorderLayout.CENTER);
        // The combo reads templatesPool, which is set only for template usages.
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            area.add(buildMapTemplateCombo(), BorderLayout.SOUTH);
        }

        return area;
    }

    protected JComponent buildMapTemplateCombo() {

        JButton clear = LAF.Button.cancel(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each template placed so far is deleted from the map by its id before the pool is
                // reset.
                for (String key : templatesPlaced.keySet()) {
                    ((MapInstrument_Template) _instrument).accessCommands().deleteTemplate(key);
                }
                clearTargets();
                dismissInstrument();
                // Refills the working pool from the usage, so all counts are back to full; a new
                // instrument then arms the first clone.
                initTemplateData();
                updateCurrentLabel();
                initMapTemplateInstrument();
                runTemplate();
                JComponent view = getView();
                view.validate();
                view.repaint();
            }
        });

        labelCurrentCount = D20LF.L.labelCommon("");
        labelTotalCount = D20LF.L.labelCommon("");

        // The items come from the working pool, and the first selection becomes currentOrigin.
        templatesCombo = D20LF.Spcl.combo(templatesPool.getAllTemplates().toArray());
        currentOrigin = (MapTemplate) templatesCombo.getSelectedItem();
        // Each change of selection arms a clone of the newly chosen template.
        templatesCombo.addActionListener(e -> runTemplate());

        updateCurrentLabel();

        PanelFactory.fixWidth(templatesCombo, 200);
        JPanel line = LAF.Area.clear();

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        line.setLayout(flowLayout);
        line.add(labelCurrentCount);
        line.add(labelTotalCount);
        line.add(templatesCombo);
        line.add(clear);
        return line;
    }


    /**
     * Example: with a usage total of 3 and one clone placed, the labels read "2" and "/ 3" and a
     * clone is armed; once the count reaches 0, no new clone is armed.
     */
    private void runTemplate() {
        currentOrigin = (MapTemplate) templatesCombo.getSelectedItem();
        int count = templatesPool.findCountFor(currentOrigin);
        labelCurrentCount.setText("" + count);

        labelTotalCount.setText("/ " + _inProgress.getBehavior().getFeatureUsage().getTemplateDataHolder().findCountFor(currentOrigin));

        if (count > 0) {

            // The clone leaves the pool's template unchanged and gets a random UUID, which is
            // registered before the mode is assigned so that its placement is recognized.
            MapTemplate toPlace = (MapTemplate) ObjectLibrary.deepCloneUsingSerialization(currentOrigin);
            String id = UUID.randomUUID().toString();
            toPlace.setId(id);
            currentIdPool.add(toPlace.getId());

            assignTemplateMode(toPlace);

        }

    }

    /**
     * Refreshes only the remaining count, not the total label.
     */
    private int updateCurrentLabel() {
        int count = templatesPool.findCountFor((MapTemplate) templatesCombo.getSelectedItem());
        labelCurrentCount.setText("" + count);
        return count;
    }

    /**
     * Detaches without storing placed templates on the feature and without deleting any.
     */
    public void cleanup() {
        _app.accessBroadcaster_DeclareTarget().removeListener(this);
        _app.accessMapConsoleView().dismissCurrentInstrument(_instrument);
    }

    /**
     * Returns a copy, so callers cannot change the view's set.
     */
    public List<AbstractCreatureInPlay> accessTargets() {
        return new ArrayList<>(_targets);
    }

    /**
     * Clears both the set and the rows but does not revalidate; callers repaint.
     */
    public void clearTargets() {
        _targets.clear();
        _contentTargets.removeAll();
    }

    public boolean isEmpty() {
        return _targets.isEmpty();
    }

    /**
     * Placed templates replace the feature's list, and templates from before are deleted through
     * the instrument, which must still be a MapInstrument_Template.
     */
    public void commit() {
        if (_inProgress.getBehavior().getFeatureUsage().isTemplate()) {
            _inProgress.setTemplates(new ArrayList<>(templatesPlaced.values()));
            for (MapTemplate template : previous) {
                ((MapInstrument_Template) _instrument).accessCommands().deleteTemplate(template);
            }
            previous.clear();
        }
        _app.accessBroadcaster_DeclareTarget().removeListener(this);
        dismissInstrument();
    }

    private void dismissInstrument() {
        _app.accessMapConsoleView().dismissCurrentInstrument(_instrument);

    }

    // Picks the placement mode from the template's numeric mode code
    private void assignTemplateMode(MapTemplate template) {
        // Codes map as 0 burst, 1 cone, 3 line, and 2, 4 and 5 box; for any other code, mode keeps
        // its earlier value, null at first, and that value is assigned.
        if (0 == template.getMode())
            mode = new TemplateMode_Burst((MapInstrument_Template) _instrument, template);
        else if (2 == template.getMode() || 4 == template.getMode() || 5 == template.getMode()) {
            mode = new TemplateMode_Box((MapInstrument_Template) _instrument, template);
        } else if (3 == template.getMode()) {
            mode = new TemplateMode_Line((MapInstrument_Template) _instrument, template);
        } else if (1 == template.getMode()) {
            mode = new TemplateMode_Cone((MapInstrument_Template) _instrument, template);
        }

        ((MapInstrument_Template) _instrument).assignMode(mode);




    }


    /**
     * One row per target: a clickable status icon, the name, and a small button that removes it.
     */
    private class TargetContent extends JPanel {

        private final AbstractCreatureInPlay _target;

        private TargetContent(AbstractCreatureInPlay target) {
            _target = target;

            CreatureStatusView statusView = new CreatureStatusView(_app, _target, false);
            statusView.setPreferredSize(new Dimension(32, 32));
            // The click action and tooltip are attached only for a non-null creature.
            if (_target != null) {
                new ButtonMimicAdapter(statusView, new DemandCreatureAction(_app, _target));
                if (_app.showTooltips())
                    statusView.setToolTipText(_target.declareTooltip(_app));
            }

            JLabel labelCtrName = D20LF.L.labelCommon(_target.getName(), JLabel.LEFT, 20);
            PanelFactory.fixWidth(labelCtrName, 10);
            if (_app.showTooltips())
                labelCtrName.setToolTipText(_target.declareTooltip(_app));

            setBackground(DecisionLAF.C.SUBTLE_BOX);
            setBorder(D20LF.Brdr.padded(2));

            setLayout(new BorderLayout(4, 0));
            add(statusView, BorderLayout.WEST);
            add(labelCtrName, BorderLayout.CENTER);
            add(LAF.Button.miniXInWrapper(new RemoveTargetAction()), BorderLayout.EAST);
        }

        private class RemoveTargetAction extends AbstractAction {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Removes this creature and its row; in template mode the next recognized
                // placement rebuilds the list and can bring it back.
                _targets.remove(_target);
                _contentTargets.remove(TargetContent.this);

                JComponent view = getView();
                view.validate();
                view.repaint();
            }
        }
    }
}
