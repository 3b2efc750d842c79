/*
 * Lets the user recast a spell feature at a higher level or cost, or skip debiting the cost. The
 * constructor snapshots the baseline level and cost. The baseline level is the pool's cast-as
 * level when the pool overrides it, otherwise the feature's level. The Settings panel offers level
 * and cost tumblers plus a skip checkbox; level changes refresh availCharges through findCharges,
 * and both tumblers recolour their fields against the baselines. commit writes the chosen values
 * into the feature, flags overcasting and forces every effect to recalculate. The collapsed view
 * summarises the current level and cost, marking changes with asterisks and colours. availCharges
 * is shared state and only holds a sensible value after findCharges has run for the level of
 * interest.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DecisionSubBody_Overcasting extends DecisionVCSubBody {

    /**
     * Built by buildSubBody; commit reads the typed values through it, so the panel must have been
     * built first.
     */
    private Settings settings;
    /**
     * Baseline for comparisons in updateCost and the collapsed view; it never changes after
     * construction.
     */
    private int originalCost;
    private int originalLevel;
    /**
     * Cache filled by findCharges and read by updateCost and accessCollapsedView.
     */
    private int availCharges;

    public DecisionSubBody_Overcasting(DecisionVC_AbstractApplyFeature decision) {
        super(decision, decision);

        if (this.accessFeatureInProgress().getSourcePool() != null && this.accessFeatureInProgress().getSourcePool().isCastingLevelOverwritten()) {
            originalLevel = this.accessFeatureInProgress().getSourcePool().getCastAsLevel();
        } else {
            originalLevel = this.accessFeatureInProgress().getBehavior().getFeature().getLevel();
        }
        // Read through getFeatureCost, so with a source pool and no overcast yet it is the pool's
        // cost for this feature.
        originalCost = getFeatureCost();

    }

    /**
     * Preferred size of the settings area built in buildContentBins.
     */
    public static Dimension defineSize() {
        return new Dimension(280, 200);
    }

    public FeatureBehaviorInProgress accessFeatureInProgress() {
        return ((DecisionVC_AbstractApplyFeature) accessDecision()).accessFeatureInProgress();
    }

    @Override
    protected String defineTitle() {
        return "Cast as";
    }

    @Override
    public JComponent provideContent() {
        // Parent expansion is switched off and sibling sub-bodies are committed before this
        // content is shown; only a successful commit switches expansion back on.
        accessParent().setExpandEnabled(false);
        accessParent().commitChildren();
        return super.provideContent();
    }

    @Override
    protected JComponent buildSubBody() {
        this.settings = new Settings(accessFeatureInProgress());
        return this.settings;
    }

    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        // Both fields are read first, so an empty one is refused before anything changes.
        int cost = settings.getCost();
        int level = settings.getLevel();
        // The overcasting flag is set before the cost, so getFeatureCost then reads the feature's
        // own cost instead of the pool's.
        accessFeatureInProgress().getBehavior().getFeatureUsage().getSpellDataHolder().setOvercasting(true);

        accessFeatureInProgress().getBehavior().getFeature().setCost(cost);
        // Narrowed to byte because the feature stores its level as a byte.
        accessFeatureInProgress().getBehavior().getFeature().setLevel((byte) level);
        accessFeatureInProgress().getBehavior().getFeatureUsage().getSpellDataHolder().setSkipCostDebiting(settings.getSkipDebiting());

        // Every effect is marked for full recalculation and unresolved so it picks up the new
        // level and cost.
        for (FeatureEffectInProgress feig : accessFeatureInProgress().getEffectInProgresses()) {
            feig.getEffect().setTotalRecalculationRequired(true);
            feig.getEffect().setResolved(false);
        }

        // The parent is told the behavior changed before it updates, then expansion is restored.
        accessParent().changed(accessFeatureInProgress().getBehavior());
        accessParent().update();
        accessParent().setExpandEnabled(true);
    }

    public DecisionVC_ParentApplyFeature accessParent() {
        return (DecisionVC_ParentApplyFeature) accessDecision();
    }

    @Override
    protected JComponent accessCollapsedView() {
        // warn wins over notice when choosing colours. For example, baseline level 3 and cost 1,
        // current level 4 and cost 2 with 1 charge gives "Level: 4*, Cost: 2**" on red.
        boolean notice = false;
        boolean warn = false;

        // Charges are looked up for the displayed level, not the original one.
        findCharges(accessFeatureInProgress().getBehavior().getFeature().getLevel());

        StringBuilder description = new StringBuilder();

        description.append("Level: ");
        int level = accessFeatureInProgress().getBehavior().getFeature().getLevel();
        description.append(level);
        if (level != originalLevel) {
            description.append("*");
            warn = true;
        }

        description.append(", Cost: ");

        // When debiting is skipped the cost is not compared, so a changed cost alone raises
        // neither flag.
        if (!accessFeatureInProgress().getBehavior().getFeatureUsage().getSpellDataHolder().isSkipCostDebiting()) {
            int cost = getFeatureCost();
            description.append(cost);
            if (cost != originalCost) {
                description.append("*");
                notice = true;
                if (cost > availCharges) {
                    description.append("*");
                    warn = true;
                }
            }
        } else {
            description.append("skipped");
        }

        JComponent label = D20LF.L.labelCommon(description.toString(), SwingConstants.LEFT, 16);

        if (warn) {
            label.setBackground(Color.RED);
            label.setForeground(Color.WHITE);
            label.setOpaque(true);
        } else if (notice) {
            label.setBackground(D20LF.C.DARK_GREEN);
            label.setForeground(Color.WHITE);
            label.setOpaque(true);
        } else {
            label.setBackground(Color.WHITE);
            label.setForeground(Color.BLACK);
            label.setOpaque(false);
        }

        return label;
    }

    /**
     * With a source pool, the pool's remaining charges are used whatever the level. Without one, a
     * level above the rules' maximum or a caster with no spellcasting gives 0; otherwise the count
     * is the spells remaining at that level.
     */
    private void findCharges(int level) {

        if (accessFeatureInProgress().getSourcePool() != null) {
            availCharges = accessFeatureInProgress().getSourcePool().getRemainingCharges();
        } else {
            byte max_level = 9;
            try {
                // Any failure reading or casting the rules field falls back to 9.
                max_level = (Byte) Rules.getInstance().getFieldValue("Rules.Spell.MAX_SPELL_LEVEL");
            } catch (Exception e) {
                max_level = 9;
            }

            if (level <= max_level) {
                if (accessSpellcasting(accessFeatureInProgress()) == null) {
                    availCharges = 0;
                } else {
                    availCharges = accessSpellcasting(accessFeatureInProgress()).countSpellsRemaining((byte) level);
                }
            } else {
                availCharges = 0;
            }
        }
    }

    private int getFeatureCost() {
        // A pool sets the cost when present, until an overcast sets the feature's own cost.
        return (accessFeatureInProgress().getSourcePool() != null && !accessFeatureInProgress().getBehavior().getFeatureUsage().getSpellDataHolder().isOvercasting()) ? accessFeatureInProgress().getSourcePool().findCost(accessFeatureInProgress().getBehavior().getFeature()).intValue() : accessFeatureInProgress().getBehavior().getFeature().getCost();
    }

    /**
     * Returns null when the caster is not found. Transient references are restored before the
     * template is read. A null class name, "Freeform" or a class the caster lacks gives the
     * freeform casting; otherwise the named class's spellcasting is returned.
     */
    public CreatureCapability_SpellCaster accessSpellcasting(FeatureBehaviorInProgress inProgress) {

        AbstractCreatureInPlay caster = accessParent().accessApp().accessCreature(inProgress.getCasterUIN());
        if (caster == null) return null;

        caster.getTemplate().restoreTransientReferences(accessParent().accessApp());

        String spellcastingClassName = inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().getSpellcastingClassName();

        if (null == spellcastingClassName || "Freeform".equals(spellcastingClassName)) {
            return caster.getTemplate().getFreeformCasting();
        }

        if (null == caster.getTemplate().getClasses().accessClass(spellcastingClassName)) {
            return caster.getTemplate().getFreeformCasting();
        }

        GenericCreatureClass creatureClass = caster.getTemplate().getClasses().accessClass(spellcastingClassName);
        return creatureClass.getSpellcasting();
    }

    /**
     * Holds the editable level, cost and skip-debiting controls; the three strings are the row
     * labels.
     */
    private class Settings extends JComponent {
        private String Level = "Level";
        private String Cost = "Cost";
        private String skipDebiting = "Skip debiting";

        private JTextField _textLevel;
        private JTextField _textCost;
        private JCheckBox _skip;

        private FeatureBehaviorInProgress inProgress;

        public Settings(FeatureBehaviorInProgress inProgress) {
            this.inProgress = inProgress;
            buildContent();
        }

        /**
         * Any text that is not an integer, including an empty field, becomes a message the user
         * sees.
         */
        public int getCost() throws UserVisibleException {
            try {
                return Integer.valueOf(_textCost.getText());
            } catch (NumberFormatException e) {
                throw new UserVisibleException("Enter the cost as a whole number.");
            }
        }

        public int getLevel() throws UserVisibleException {
            try {
                return Integer.valueOf(_textLevel.getText());
            } catch (NumberFormatException e) {
                throw new UserVisibleException("Enter the level as a whole number.");
            }
        }

        public boolean getSkipDebiting() {
            return _skip.isSelected();
        }

        private void buildContent() {
            setLayout(new BorderLayout());
            add(buildContentBins(), BorderLayout.CENTER);
            PanelFactory.fixHeight(this, 150);
            updateView();
        }

        private JComponent buildContentBins() {
            String[] headers = {Level, skipDebiting, Cost};

            // Both fields start from the feature's current level and from getFeatureCost, matching
            // updateView.
            _textLevel = D20LF.T.fieldNonNegInt(String.valueOf(inProgress.getBehavior().getFeature().getLevel()), 18);
            _textCost = D20LF.T.fieldNonNegInt(String.valueOf(getFeatureCost()), 18);

            _textLevel.setForeground(Color.LIGHT_GRAY);
            _textLevel.setBackground(D20LF.C.DARK_GREEN);

            _textCost.setForeground(Color.LIGHT_GRAY);
            _textCost.setBackground(D20LF.C.DARK_GREEN);

            // Each tumbler steps by 1 and routes its change to updateLevel or updateCost.
            D20TextFieldWithTumbler level = new D20TextFieldWithTumbler(_textLevel, 1, getLevelListener());
            D20TextFieldWithTumbler cost = new D20TextFieldWithTumbler(_textCost, 1, getFeatureCostListener());

            _skip = D20LF.Bttn.skinCheckBox(new JCheckBox());
            _skip.setSelected(inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().isSkipCostDebiting());
            // The cost field is editable only while debiting is not skipped.
            _textCost.setEnabled(!_skip.isSelected());

            // A pool that does not use charges forces skipping on and locks the checkbox and cost
            // field.
            if (inProgress.getSourcePool() != null && !PoolUsageTypes.isUsingCharges(inProgress.getSourcePool().getUsageType())) {
                _skip.setEnabled(false);
                _skip.setSelected(true);
                _textCost.setEnabled(false);
            }

            // Keeps the cost field's enabled state in step with later checkbox changes.
            _skip.addItemListener(e -> {
                _textCost.setEnabled(!_skip.isSelected());
            });

            JComponent[] contents = {level, _skip, cost};

            JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
            area.setBorder(D20LF.Brdr.padded(2));
            area.add(D20LF.Pnl.labeled(headers, contents), BorderLayout.CENTER);
            area.setPreferredSize(defineSize());
            return area;
        }

        private D20TumblerListener getLevelListener() {
            return delta -> {
                updateLevel(delta);
            };
        }

        /**
         * Unparsable text counts as 0. With baseline level 3, text "3" and delta -1, the sum 2 is
         * raised back to 3, so the level never drops below the baseline.
         */
        private void updateLevel(int delta) {
            int current = 0;

            try {
                current = Integer.parseInt(_textLevel.getText());
            } catch (Exception e) {
            }

            current += delta;
            if (current < 0)
                current = 0;

            if (current < originalLevel)
                current = originalLevel;

            // Charges are recounted for the new level before colouring, and updateCost below uses
            // the same count.
            findCharges(current);
            if (availCharges == -127) {
                _skip.setSelected(true);
            }

            // Zero charges shows red; after the clamp, the other two branches both restore the
            // normal green.
            if (availCharges == 0) {
                _textLevel.setBackground(Color.RED);
                _textLevel.setForeground(Color.LIGHT_GRAY);
            } else if (current > originalLevel) {
                _textLevel.setForeground(Color.LIGHT_GRAY);
                _textLevel.setBackground(D20LF.C.DARK_GREEN);
            } else if (current == originalLevel) {
                _textLevel.setForeground(Color.LIGHT_GRAY);
                _textLevel.setBackground(D20LF.C.DARK_GREEN);
            }

            _textLevel.setText(Integer.toString(current));

            // A zero step re-checks the current cost against the charges for the new level without
            // changing it.
            updateCost(0);

        }

        private D20TumblerListener getFeatureCostListener() {
            return delta -> {
                updateCost(delta);
            };
        }

        /**
         * With baseline cost 2 and 4 charges: stepping up from 2 gives 3 in green, stepping down
         * gives 1, which snaps to 2, and 5 shows red.
         */
        private void updateCost(int delta) {
            int current = 0;

            try {
                current = Integer.parseInt(_textCost.getText());
            } catch (Exception e) {
            }

            current += delta;
            if (current < 0)
                current = 0;

            // Going above the original cost and up to the charges is an overcast and shows green.
            // Going below the original snaps back to it. Going above the charges shows red.
            if (current > originalCost && current <= availCharges) {   //an overcast
                _textCost.setForeground(Color.LIGHT_GRAY);
                _textCost.setBackground(D20LF.C.DARK_GREEN);
            } else if (current < originalCost) {   //a downcast
                current = originalCost;
                _textCost.setForeground(Color.LIGHT_GRAY);
                _textCost.setBackground(D20LF.C.DARK_GREEN);
            } else if (current > availCharges) {
                _textCost.setBackground(Color.RED);
                _textCost.setForeground(Color.LIGHT_GRAY);
            } else if (current == originalCost) {
                _textCost.setForeground(Color.LIGHT_GRAY);
                _textCost.setBackground(D20LF.C.DARK_GREEN);
            }

            _textCost.setText(Integer.toString(current));
        }

        /**
         * Resets both fields from the feature's current values; colours set by the tumblers are
         * left as they are.
         */
        public void updateView() {
            _textLevel.setText(String.valueOf(inProgress.getBehavior().getFeature().getLevel()));
            _textCost.setText(String.valueOf(getFeatureCost()));

            validate();
            repaint();
        }
    }
}
