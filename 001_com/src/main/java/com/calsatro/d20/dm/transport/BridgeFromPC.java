package com.calsatro.d20.dm.transport;

import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.SwingSafe;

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
	 * Shows the ping on the judge's map and on every player's.
	 */
	public void createMapPing(Point2D.Double pos, Color color) {
		SwingSafe.runSafe(() -> _dm.accessChannels().triggerMapPing(pos, color));
	}
}
