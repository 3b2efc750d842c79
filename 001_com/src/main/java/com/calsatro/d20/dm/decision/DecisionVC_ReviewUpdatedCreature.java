/*
 * A judge decision for a player's request to update a creature, offering commit, discard, or
 * expand for review. Expand clones the judge's creature, applies the received template and applied
 * behaviors to the clone, gives it a fresh UIN, and shows it beside the original in a merge
 * window. Commit moves the received template and behaviors onto the judge's creature and records
 * the change. If the merge window was opened, commit also applies it through its OK. On failure
 * the earlier template and behaviors are restored and a UserVisibleException is thrown before any
 * broadcast. Cleanup deletes passives whose UIN is above GameModel.MAX_UIN and disposes their
 * views and the merge window.
 */
package com.calsatro.d20.dm.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.view.CreatureMergeViewWindow;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.rest.util.CreatureChangesStorage;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DecisionVC_ReviewUpdatedCreature extends DecisionVC {
    private javax.swing.JButton _buttonCancel;
    private javax.swing.JButton _buttonReview;
    private DM app;
    private AbstractCreatureInPlay received;
    private String requestingPlayer;
    private long cuin;
    private CreatureViewManager cvm;
    private CreatureMergeViewWindow creatureMergeViewWindow;

    public DecisionVC_ReviewUpdatedCreature(final String player, final AbstractCreatureInPlay received, final DM app) {
        super("Creature Update Request");
        this.received = received;
        this.app = app;
        this.requestingPlayer = player;
    }

    @Override
    protected JComponent buildContent_Console() {
        javax.swing.JPanel area = (JPanel) super.buildContent_Console();
        // The commit button stays visible next to review and cancel, so the judge can accept
        // without opening the merge view.
        _buttonCommit.setVisible(true);
        _buttonCancel = LAF.Button.cancel(new DiscardAction());
        _buttonReview = LAF.Button.expand(new ExpandAction());
        area.add(_buttonReview);
        area.add(_buttonCancel);
        return area;
    }

    public class ExpandAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ae) {
            expandLogic();
        }
    }

    /**
     * The view manager and the merge window are stored in fields, and commit and cleanup use them
     * later.
     */
    public void expandLogic() {
        cvm = app.accessManager_CreatureView();
        CreatureInPlay changed = mapReceivedCreature(received);
        CreatureInPlay original = app.accessCreatureNative(received.getUIN());
        // The clone starts with the original's UIN. A fresh one keeps the two creatures apart in
        // the merge window and the view manager.
        cuin = GameModel.generateUIN(GameModel.UINType.Creature);
        changed.setUIN(cuin);
        creatureMergeViewWindow = new CreatureMergeViewWindow(app, original, changed);
        creatureMergeViewWindow.buildContent();
        // The window is registered under the original's UIN, not the clone's.
        cvm.show(original.getUIN(), creatureMergeViewWindow);
    }

    @Override
    protected JComponent buildContent_Body() {
        JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0, 2));
        areaNorth.add(new ActorBannerView(app, received.getUIN()), BorderLayout.NORTH);

        JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
        area.setBorder(D20LF.Brdr.padded(2));
        area.add(areaNorth, BorderLayout.NORTH);

        JLabel label = LAF.Label.common(requestingPlayer + " wants to update " + received.getName());
        area.add(label, BorderLayout.CENTER);
        return area;
    }

    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        CreatureInPlay original = app.accessCreatureNative(received.getUIN());
        CreatureTemplate template = original.getTemplate();
        // The old template and behaviors are kept so they can be restored if the merge step fails.
        ArrayList<AppliedFeatureBehavior> behaviors = original.getAppliedFeatureBehaviorList();
        original.setTemplate(received.getTemplate());
        original.setAppliedFeatureBehaviorList(received.getAppliedFeatureBehaviorList());
        // This modification is logged before the merge step and stays logged even when the old
        // state is restored.
        CreatureChangesStorage.getInstance().logModification(received.getUIN());
        try{
            if(cvm != null && creatureMergeViewWindow != null){
                // A failure in the merge window (e.g. an emptied name) puts the judge's creature
                // back and keeps the decision open with the message, before any broadcast.
                creatureMergeViewWindow.doClick_OK();
            }
        }catch(Exception e){
            original.setTemplate(template);
            original.setAppliedFeatureBehaviorList(behaviors);
            if (e instanceof UserVisibleException)
                throw (UserVisibleException) e;
            // Any other exception is wrapped, with its message prefixed, so the judge sees why the
            // merge failed.
            throw new UserVisibleException("The merge could not be applied: " + e.getMessage(), e);
        }
        // Reached only when the swap and the optional merge succeed.
        app.accessGameNative().notifyPopulationChanged();
        app.broadcastGame();
    }

    @Override
    public void cleanup() {
        // The passives are copied to an array before any deletion, so deleting creatures does not
        // disturb the scan.
        AbstractCreatureInPlay[] passives = app.accessGame().getPassives().toArray(new AbstractCreatureInPlay[0]);
        try {
            // If expand was never used, the window is null, so this call throws and the empty
            // catch ends cleanup with nothing deleted.
            creatureMergeViewWindow.accessReceived();
            app.accessMaps();
            app.accessGameNative();
            // Temporary creatures created for the merge view carry UINs above this range
            List<AbstractCreatureInPlay> queue = new ArrayList<>();
            for(AbstractCreatureInPlay ctr : passives) {
                // Only UINs strictly above MAX_UIN are queued.
                if (ctr.getUIN() > GameModel.MAX_UIN) queue.add(ctr);
            }
            DM.deleteTemporaryCreatures(queue, app);
            // Views are disposed after the creatures themselves are deleted.
            queue.forEach(u -> cvm.dispose(u.getUIN()));
            creatureMergeViewWindow.disposeWindow();
        } catch(Exception e) {}
    }

    private CreatureInPlay mapReceivedCreature(AbstractCreatureInPlay received){
        // The clone comes from the judge's current creature through cloneAndSanityCheck; the
        // received data is then set on the clone, not on the judge's creature.
        CreatureInPlay gmClone = (app.accessCreatureNative(received.getUIN())).cloneAndSanityCheck(app);
        gmClone.setTemplate(received.getTemplate());
        gmClone.setAppliedFeatureBehaviorList(received.getAppliedFeatureBehaviorList());
        return gmClone;
    }
}
