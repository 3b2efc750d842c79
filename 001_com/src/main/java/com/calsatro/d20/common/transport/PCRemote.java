/*
 * Declares, as one interface, the calls a judge makes on a player. Most push game, map, creature,
 * log or participant state to the player, and one fetches a value back. Every call except attachPC
 * declares TransportException, so callers must handle a failed send on each of them.
 */
package com.calsatro.d20.common.transport;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.util.CryptPacket;
import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The calls the judge makes on a player: sent by PCStubOnDM, received by the player's BridgeFromDM.
 */
public interface PCRemote {
	/**
	 * This is the only call declared without TransportException, so implementations cannot report
	 * a transport failure from it.
	 */
	void attachPC(PC pc);

	void updateHandouts(ArrayList<HandoutIdentifier> handouts) throws TransportException;

	void updateMap(PublicMapModel map) throws TransportException;

	void notifyInitiativeChanged(AbstractCreatureInPlay creatureInPlay) throws TransportException;

	void updateGame(PublicGameModel game) throws TransportException;

	/**
	 * Carries both models in a single call rather than as two separate updates.
	 */
	void updateGameAndMap(PublicGameModel game, PublicMapModel map) throws TransportException;

	void updateLibraryCommonData(FeatureLibraryCommonData commonData) throws TransportException;

	void updateCreature(PublicCreatureInPlay creature) throws TransportException;

	void refocusMap(Point focus, int zoomLevel) throws TransportException;

	void playSound(byte soundID) throws TransportException;

	void playMapAnimation(MapAnimation_Abstract animation, int duration) throws TransportException;

	void sendGameLogEntry(GameLogEntry entry) throws TransportException;

	/**
	 * If the mover is Java-serialized, its writeObject holds the mover's lock, so a concurrent put
	 * or merge on it waits until the mover has been written.
	 */
	void sendParticipants(D20ParticipantMover mover) throws TransportException;

	void triggerHyperlink(D20Hyperlink link) throws TransportException;

	void createMapPing(Point2D.Double pos, Color color) throws TransportException;

	void discreteMessage(String message) throws TransportException;

	/**
	 * This is the only call here that returns a value to the judge.
	 */
	CryptPacket fetchCryptPacket() throws TransportException;
}
