package com.calsatro.d20.dm.transport;

import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.SwingSafe;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_DM;
import com.calsatro.res.UnknownEntityException;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;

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

	/**
	 * Moves a creature the player commands on the current map and shows the move to everyone.
	 */
	public void moveCreature(Long uin, Point to) {
		SwingSafe.runSafe(() -> {
			DMMapModel map = _dm.accessMaps().accessCurrentMap();
			AbstractCreatureInPlay creature = _dm.accessGameNative().accessCreatureByUIN(uin);
			if (null == map || null == creature || !creature.isOnMap(map))
				return;
			_dm.accessMapViewNative().assignMobLocation(creature, to);
			_dm.accessMapViewNative().refresh();
			_dm.sendGameAndMap(java.util.Collections.singleton(uin));
		});
	}

	/**
	 * @return the bytes of an image in the judge's resource store
	 */
	public byte[] fetchRawEntityData(String category, Short id) throws UnknownEntityException, IOException {
		return _dm.accessImageProvider().getRawEntityData(category, id);
	}
}
