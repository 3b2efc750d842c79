/*
 * Defines a base for decision sub-bodies that show how a feature touched each creature. The
 * constructor stores the trigger, the app taken from the decision and the initialTargets flag for
 * subclasses. chooseSaveStatusIcon turns a save's presence and outcome into the byte codes that
 * the EffectedCreature constructors take. Each EffectedCreature is a 32x32 creature icon. When
 * painted, it overlays the stored hit-point change (only in a DM app), both save results, the
 * attack result and, if creature IDs are showing, the creature's UIN.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_ImageIcon;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.graphics.IconFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JLabel;

public abstract class DecisionSubBody_AbstractFeatureImpact extends DecisionVCSubBody {

    /**
     * Set once by the constructor; nothing in this class reads it, so it is for subclasses.
     */
    protected FeatureEffectTrigger trigger;
    /**
     * Cached from the decision at construction; accessApp returns this reference rather than
     * asking the decision again.
     */
    protected AbstractApp app;
    protected boolean initialTargets;


    public DecisionSubBody_AbstractFeatureImpact(DecisionVC_AbstractApplyFeature decision, FeatureEffectTrigger trigger, boolean initialTargets) {
        super(decision, decision);

        this.initialTargets = initialTargets;
        this.app = decision.accessApp();
        this.trigger = trigger;
    }

    public AbstractApp accessApp() {
        return this.app;
    }

    /**
     * The cast holds because the constructor only accepts a DecisionVC_AbstractApplyFeature and
     * passes it to super as the decision.
     */
    public FeatureBehaviorInProgress accessFeatureInProgress() {
        return ((DecisionVC_AbstractApplyFeature) accessDecision()).accessFeatureInProgress();
    }

    @Override
    protected boolean suppressDelete() {
        return true;
    }

    // 0 = no save, 1 = save succeeded, 2 = save failed
    protected byte chooseSaveStatusIcon(boolean hasSave, boolean saveResult) {
        // For example, hasSave true with saveResult false gives 2, while hasSave false gives 0
        // whatever saveResult is.
        byte saveStatus;
        if (hasSave) {
            if (saveResult)
                saveStatus = 1;
            else
                saveStatus = 2;
        } else
            saveStatus = 0;
        return saveStatus;
    }

    /**
     * Non-static inner class, so each instance reaches the enclosing sub-body's decision and app
     * when it is built and when it paints.
     */
    public class EffectedCreature extends JLabel {

        private final Long _UIN;
        private final byte _primarySaveResult;
        private final byte _secondarySaveResult;
        private final int _hpDelta;
        /**
         * Not final because only the five-argument constructor sets it; otherwise it stays 0, the
         * same code chooseSaveStatusIcon uses for no save.
         */
        private byte _attackStatus;

        public EffectedCreature(AbstractCreatureInPlay ctr, byte primarySaveResult, byte secondarySaveResult, int hpDelta) {
            super(IconFactory.newImageIcon(((DecisionVC_AbstractApplyFeature)accessDecision()).accessApp().accessImageProvider().getCreatureImage(ctr.getImageID()), new Dimension(32, 32), D20LF.OBS));
            _UIN = new Long(ctr.getUIN());
            _primarySaveResult = primarySaveResult;
            _secondarySaveResult = secondarySaveResult;
            // Stored negated, so an hpDelta of 5 is painted as -5.
            _hpDelta = -hpDelta;
        }

        public EffectedCreature(AbstractCreatureInPlay ctr, byte primarySaveResult, byte secondarySaveResult, byte attackStatus, int hpDelta) {
            super(IconFactory.newImageIcon(((DecisionVC_AbstractApplyFeature)accessDecision()).accessApp().accessImageProvider().getCreatureImage(ctr.getImageID()), new Dimension(32, 32), D20LF.OBS));
            _UIN = new Long(ctr.getUIN());
            _primarySaveResult = primarySaveResult;
            _attackStatus = attackStatus;
            _secondarySaveResult = secondarySaveResult;
            _hpDelta = -hpDelta;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            Dimension size = getSize();
            // Trimmed by 4 so the ID text box below starts at y=2; a 40-pixel-high label gives a
            // box 36 high with text size 18.
            size.height -= 4;

            Graphics2D g2 = (Graphics2D) g;

            // The hit-point change is drawn only when the running app is a DM.
            if (DecisionSubBody_AbstractFeatureImpact.this.accessApp() instanceof DM) {
                GameLogEntryToken_ImageIcon.paintDelta(g2, _hpDelta);
            }

            GameLogEntryToken_ImageIcon.paintPrimarySaveResult(g2, _primarySaveResult);
            GameLogEntryToken_ImageIcon.paintSecondarySaveResult(g2, _secondarySaveResult);
            GameLogEntryToken_ImageIcon.paintAttackResult(g2, _attackStatus);

            if (((DecisionVC_AbstractApplyFeature)accessDecision()).accessApp().isCreatureIDShowing())
                D20LF.FX.paintMessageOverAlpha(g2, _UIN.toString(), new Rectangle(0, 2, size.width, size.height), size.height / 2);
        }

    }
}
