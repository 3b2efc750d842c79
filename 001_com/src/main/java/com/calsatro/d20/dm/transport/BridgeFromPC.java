package com.calsatro.d20.dm.transport;

import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.dice.D20Check;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.dm.decision.DecisionVC_ReviewUpdatedCreature;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.SwingSafe;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_DM;
import com.calsatro.res.UnknownEntityException;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.common.map.MapMarker;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Receives one player's calls on the judge (sent through that player's DMStubOnPC).
 */
public final class BridgeFromPC {
	private final DM _dm;
	private final String _player;

	/**
	 * @param player the alias of the player whose calls these are
	 */
	public BridgeFromPC(DM dm, String player) {
		_dm = dm;
		_player = player;
	}

	/**
	 * @return the judge's creature of the UIN if the player commands it; null otherwise
	 */
	private AbstractCreatureInPlay commanded(Long uin) {
		AbstractCreatureInPlay creature = _dm.accessGameNative().accessCreatureByUIN(uin);
		return null != creature && _player.equals(creature.getTemplate().getOwner()) ? creature : null;
	}

	/**
	 * Runs the request on the event thread for a creature the player commands.
	 */
	private void onCommanded(Long uin, java.util.function.Consumer<AbstractCreatureInPlay> request) {
		SwingSafe.runSafe(() -> {
			AbstractCreatureInPlay creature = commanded(uin);
			if (null != creature)
				request.accept(creature);
		});
	}

	public void skillRequested(Long uin, GenericSkill skill) {
		onCommanded(uin, creature -> _dm.recognizeCheck(creature, skill));
	}

	public void checkRequested(Long uin, D20Check check) {
		onCommanded(uin, creature -> _dm.recognizeCheck(creature, check));
	}

	/**
	 * The judge resolves the attack on its own creatures, marked as the player's.
	 */
	public void attackRequested(DeclaredCreatureAttack attack) {
		onCommanded(attack.getAttacker().getUIN(), attacker -> {
			Target_Abstract target = attack.getTarget();
			if (target instanceof Target_CreatureInPlay)
				target = new Target_CreatureInPlay(_dm.accessCreature(((Target_CreatureInPlay) target).getUIN()));
			DeclaredCreatureAttack ours = new DeclaredCreatureAttack(attacker, attack.getAttack(), target);
			ours.getOptions().setFlank(attack.getOptions().isFlank());
			ours.markPlayer();
			_dm.recognizeAttack(ours);
		});
	}

	public void talkRequested(Long uin, String text) {
		onCommanded(uin, creature -> _dm.recognizeTalk(creature, text));
	}

	public void actionRequested(Long uin, String action) {
		onCommanded(uin, creature -> _dm.recognizeAction(creature, action));
	}

	public void spellRequested(Long uin, SpellBeingCast spell) {
		onCommanded(uin, creature -> _dm.recognizeSpellBeingCast(creature, spell));
	}

	/**
	 * The judge reviews the use of a feature by a creature the player commands.
	 */
	public void featureRequested(com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress inProgress) {
		onCommanded(inProgress.getCasterUIN(), creature -> _dm.accessFeatureBehaviorManager().demandApplyFeatureDecision(inProgress, true));
	}

	public void rotateRequested(Long uin, Integer facing) {
		onCommanded(uin, creature -> _dm.recognizeRotate(creature, facing));
	}

	/**
	 * The judge reviews the player's edit of the creature before it counts.
	 */
	public void submitCreature(Long uin, AbstractCreatureInPlay creature) {
		onCommanded(uin, ours -> _dm.demandDecision(new DecisionVC_ReviewUpdatedCreature(_player, creature, _dm)));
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
			AbstractCreatureInPlay creature = commanded(uin);
			if (null == map || null == creature || !creature.isOnMap(map))
				return;
			_dm.accessMapViewNative().assignMobLocation(creature, to);
			_dm.accessMapViewNative().refresh();
			_dm.accessAppliedFeatureBehaviorManager().creaturesMoved();
			_dm.sendGameAndMap(java.util.Collections.singleton(uin));
		});
	}

	/**
	 * Changes the player's own markers, those of his "Player:" type, on the judge's current map.
	 */
	public void modifyMapMarker(MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {
		if ((null != key && !key.ownedBy(_player)) || (null != marker && !marker.ownedBy(_player)))
			throw new UserVisibleException("You may change only your own Markers.");
		UserVisibleException[] failure = new UserVisibleException[1];
		SwingSafe.runSafeWait(() -> {
			try {
				_dm.modifyMapMarker(key, marker);
			} catch (UserVisibleException e) {
				failure[0] = e;
			}
		});
		if (null != failure[0])
			throw failure[0];
	}

	/**
	 * Asks the judge to approve the player's template on the current map, or its deletion.
	 */
	public void requestTemplate(com.calsatro.d20.common.map.template.MapTemplate template, Boolean delete) {
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		if (null != map)
			_dm.demandDecision(new com.calsatro.d20.dm.decision.DecisionVC_ApproveTemplate(_dm, template, map, _player, delete));
	}

	/**
	 * @return what the judge's resource store holds of the category
	 */
	public java.util.ArrayList<com.calsatro.res.server.RESEntity> fetchListing(String category) {
		return new java.util.ArrayList<>(_dm.accessRES().getListing(category));
	}

	/**
	 * @return the bytes of an image in the judge's resource store
	 */
	public byte[] fetchRawEntityData(String category, Short id) throws UnknownEntityException, IOException {
		return _dm.accessImageProvider().getRawEntityData(category, id);
	}
}
