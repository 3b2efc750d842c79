package com.calsatro.d20.dm.transport;

import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.SwingSafe;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_DM;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Receives one player's calls on the judge (sent through that player's DMStubOnPC).
 */
public final class BridgeFromPC {
	private final DM _dm;

	public BridgeFromPC(DM dm) {
		_dm = dm;
	}

	public CampaignDefinition accessCampaign() {
		return new CampaignDefinition(_dm.accessCampaign().accessCampaignName());
	}

	/**
	 * @return null when the player's hash matches the judge's library data, else the data
	 */
	public FeatureLibraryCommonData requestForCommonDataUpdate(long hash) {
		CommonDataSyncManager_DM sync = _dm.accessCommonDataSyncManager();
		return sync.sameVersion(hash) ? null : sync.getFeatureLibraryCommonData();
	}

	/**
	 * Shows the ping on the judge's map and on every player's.
	 */
	public void createMapPing(Point2D.Double pos, Color color) {
		SwingSafe.runSafe(() -> _dm.accessChannels().triggerMapPing(pos, color));
	}
}
