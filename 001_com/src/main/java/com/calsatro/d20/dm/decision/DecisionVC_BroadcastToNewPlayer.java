/*
 * A judge decision that asks whether to broadcast the game to a newly joined player. On commit it
 * sends the game and map, syncs player map focus, and then sends the common data sync, in that
 * order. An exception from any step is printed and the steps after it are skipped.
 */
package com.calsatro.d20.dm.decision;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class DecisionVC_BroadcastToNewPlayer extends DecisionVC {
    private DM _dm;

    public DecisionVC_BroadcastToNewPlayer(DM dm) {
        super("Broadcast Request");
        _dm = dm;
    }

    @Override
    protected JComponent buildContent_Body() {
        JComponent area = PanelFactory.newClearPanel();
        area.add(D20LF.L.labelDecision("Broadcast game to new Player?"));
        area.setBorder(D20LF.Brdr.padded(4));
        return area;
    }

    @Override
    public void commit() {
        try {
            _dm.broadcastGameAndMap();
            _dm.synchronizePlayerMapFocus();
            _dm.accessCommonDataSyncManager().send();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean wantsToReplace(DecisionVC otherDecision) {
        // Class equality means only a decision of exactly this class is replaced; subclasses do
        // not count.
        return getClass().equals(otherDecision.getClass());
    }

    @Override
    public void cleanup() {
        _dm = null;
    }
}
