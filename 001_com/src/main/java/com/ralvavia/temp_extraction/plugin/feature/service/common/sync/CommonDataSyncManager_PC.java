/*
 * Keeps the player's copy of the common feature data current by polling. The constructor starts a
 * single daemon scheduler that calls update, and update asks the stub for new data, passing the
 * hash of the copy it holds. A non-null reply replaces the copy, which also loads enabled class
 * templates into the class binder. The behavior, trigger, pool and script libraries are then each
 * told to sync with it.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.pc.PC;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CommonDataSyncManager_PC extends AbstractCommonDataSyncManager {

    private static final long delay = 5;
    private static final long initialDelay = 30;

    /**
     * Static, so it is shared by all instances; each construction assigns a new scheduler to it.
     */
    private static ScheduledExecutorService es;

    public CommonDataSyncManager_PC(AbstractApp abstractApp) {
        super(abstractApp);

        runPeriodicalCheck();
    }

    private void runPeriodicalCheck() {
        // A daemon thread, so polling ends with the app.
        es = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "CommonDataSyncManager_PC");
            t.setDaemon(true);
            return t;
        });
        // First run is 30 seconds after construction, then one every 5 seconds; fixed-rate runs of
        // one task never overlap, and a slow run delays the next.
        es.scheduleAtFixedRate(this::update, initialDelay, delay, TimeUnit.SECONDS);
    }

    /**
     * Players keep no class-template library: the judge's enabled classes go into the player's
     * class binder, so a player's sheet finds its creature's classes and their spells.
     */
    @Override
    public void setFeatureLibraryCommonData(FeatureLibraryCommonData featureLibraryCommonData) {
        super.setFeatureLibraryCommonData(featureLibraryCommonData);
        for (CreatureClassTemplate template : featureLibraryCommonData.getCreatureClassTemplates())
            if (template.isEnabled())
                abstractApp.accessBinder_CreatureClass().addCreatureClassTemplate(template);
    }

    @Override
    public synchronized void update() {
        forceUpdate();
    }

    public synchronized void forceUpdate() {
        try {
            // Any exception here or in the syncs below is logged and swallowed, so it never
            // escapes to the scheduler, which would otherwise stop further runs.
            FeatureLibraryCommonData newFeatureLibraryCommonData = ((PC) abstractApp).accessStub().requestForCommonDataUpdate(featureLibraryCommonData.getGmHash());
            lg.info("update commons " + featureLibraryCommonData.getGmHash());
            if (newFeatureLibraryCommonData != null) {
                setFeatureLibraryCommonData(newFeatureLibraryCommonData);
                lg.info("updated --- " + featureLibraryCommonData.getGmHash());
                lg.info("size --- " + sizeOf(featureLibraryCommonData) / 1024d);
                // The libraries sync only after the new data is set, so they read the replaced
                // copy.
                abstractApp.accessFeatureBehaviorLibrary().syncLibWithCommonData();
                abstractApp.accessFeatureTriggerLibrary().syncLibWithCommonData();
                abstractApp.accessPoolLibrary().syncLibWithCommonData();
                abstractApp.accessScriptLibrary().syncLibWithCommonData();
            }
        } catch (Exception e) {
            lg.error(e);
        }
    }
}
