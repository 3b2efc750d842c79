/*
 * Holds the common feature data on the DM side and pushes it out. update rebuilds the current copy
 * with a LibraryCommonDataBuilder. send stamps the copy with a newly calculated hash and hands it
 * to the DM's channels on a new thread. sameVersion compares a caller's hash against a freshly
 * calculated one.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.LibraryCommonDataBuilder;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.dm.DM;

public class CommonDataSyncManager_DM extends AbstractCommonDataSyncManager {

    public CommonDataSyncManager_DM(final AbstractApp abstractApp) {
        super(abstractApp);
    }

    @Override
    public void setFeatureLibraryCommonData(FeatureLibraryCommonData featureLibraryCommonData) {
        super.setFeatureLibraryCommonData(featureLibraryCommonData);
    }

    @Override
    public FeatureLibraryCommonData getFeatureLibraryCommonData() {
        return featureLibraryCommonData;
    }

    /**
     * Recomputes and stores the hash before comparing, so the result reflects the data as it is
     * now, not the hash stamped at the last send.
     */
    public boolean sameVersion(final long hash) {
        featureLibraryCommonData.setGmHash(calculateCurrentHash());
        return hash == featureLibraryCommonData.getGmHash();
    }

    @Override
    public void update() {
        final LibraryCommonDataBuilder builder = new LibraryCommonDataBuilder((DM) abstractApp);
        setFeatureLibraryCommonData(builder.rebuild(getFeatureLibraryCommonData()));
    }

    public synchronized void send() {
        featureLibraryCommonData.setGmHash(this.calculateCurrentHash());

        // The channel call runs on its own thread, so send returns as soon as the thread starts;
        // the synchronized lock covers only the hash stamping, not the transfer.
        final Thread t = new Thread(() -> ((DM) abstractApp).accessChannels().updateLibraryCommonData(featureLibraryCommonData));
        t.start();
    }
}
