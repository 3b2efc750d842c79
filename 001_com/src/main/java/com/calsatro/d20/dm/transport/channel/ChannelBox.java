/*
 * Holds the judge's connection to one player: the PCRemote stub, a single daemon sender thread and
 * a status label. Each send builds its public model or copy on the caller's thread, then queues
 * only the remote call, so the player gets a snapshot of the state at the moment of the call.
 * Failures on the sender thread are logged and never reach the caller. close lets queued work
 * finish and accepts no more.
 */
package com.calsatro.d20.dm.transport.channel;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.transport.PCRemote;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.lf.SwingSafe;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.TransportServer;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * The judge's line to one player: sends go out in order on the box's own thread, and its label
 * shows whether the player is busy with a call.
 */
public final class ChannelBox {
	private static final Logger lg = Logger.getLogger(ChannelBox.class);

	private final DM _dm;
	private final ConnectionToClient.ClientKey _key;
	private final PCRemote _stub;
	private final ExecutorService _sender;
	private final JLabel _view;
	private final Channel_GameAndMap _gameAndMap = new Channel_GameAndMap();
	private final Channel_GameLog _gameLog = new Channel_GameLog();

	/**
	 * @param dm the judge the player is connected to
	 */
	public ChannelBox(DM dm, ConnectionToClient.ClientKey key, TransportServer transport) {
		_dm = dm;
		_key = key;
		// The transport's stub for this key must be a PCRemote, or the cast throws.
		_stub = (PCRemote) transport.accessStub(key);
		// With one worker, a map sent after a game cannot overtake it. The thread is a daemon, so
		// pending sends do not keep the program alive.
		_sender = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "ChannelBox:" + key);
			t.setDaemon(true);
			return t;
		});
		_view = new JLabel(key.getUsername());
		// Starts idle: dark green, with the bare alias.
		recognizeIdle();
	}

	public ConnectionToClient.ClientKey accessClientKey() {
		return _key;
	}

	public PCRemote accessStub() {
		return _stub;
	}

	public JLabel accessView() {
		return _view;
	}

	public Channel_GameAndMap accessChannel_GameAndMap() {
		return _gameAndMap;
	}

	public Channel_GameLog accessChannel_GameLog() {
		return _gameLog;
	}

	/**
	 * Busy and idle differ only in colour and the " (busy)" suffix.
	 */
	public void recognizeBusy() {
		SwingSafe.runSafe(() -> {
			_view.setForeground(Color.ORANGE);
			_view.setText(_key.getUsername() + " (busy)");
		});
	}

	public void recognizeIdle() {
		SwingSafe.runSafe(() -> {
			_view.setForeground(Color.GREEN.darker());
			_view.setText(_key.getUsername());
		});
	}

	/**
	 * Ends the box's thread once what is queued has gone out.
	 */
	public void close() {
		// After shutdown, any further queue() call makes execute throw RejectedExecutionException.
		_sender.shutdown();
	}

	private interface Send {
		void send() throws TransportException;
	}

	/**
	 * Catches TransportException and RuntimeException per send and logs them with the label and
	 * the player's key, so one failed send does not stop the ones queued after it.
	 */
	private void queue(String what, Send send) {
		_sender.execute(() -> {
			try {
				send.send();
			} catch (TransportException | RuntimeException e) {
				lg.warn("Failed to send " + what + " to " + _key, e);
			}
		});
	}

	/**
	 * Builds the player's view of the game with the judge's current units, diagonal rule and house
	 * rules at the time of the call.
	 */
	private PublicGameModel buildPublicGame(GameModel game, Set<Long> creaturesThatJustMoved) {
		return game.buildPublicGameModel(_dm.accessUnits(), _dm.accessCountDiagonalAsExtra(), _dm.getAdditionalRules(), creaturesThatJustMoved, game.accessGameSystem());
	}

	/**
	 * Builds the first open map whose UIN equals mapUIN, as seen by this player's alias. If none
	 * matches, or mapUIN is null, it returns null and that null is sent as is.
	 */
	private PublicMapModel findMap(Long mapUIN, List<DMMapModel> openMaps) {
		for (DMMapModel map : openMaps)
			if (map.getUIN().equals(mapUIN))
				return map.buildPublicMapModel(_key.getUsername());
		return null;
	}

	/**
	 * The game, its maps and what goes with them.
	 */
	public final class Channel_GameAndMap {
		public void sendHandouts(ArrayList<StoredHandoutReference> handouts) {
			// Identifiers are built now, so later changes to the handout list do not reach this
			// send.
			ArrayList<HandoutIdentifier> ids = new ArrayList<>();
			for (StoredHandoutReference handout : handouts)
				ids.add(handout.buildIdentifier());
			queue("handouts", () -> _stub.updateHandouts(ids));
		}

		public void sendMap(Long mapUIN, List<DMMapModel> openMaps) {
			PublicMapModel map = findMap(mapUIN, openMaps);
			queue("map", () -> _stub.updateMap(map));
		}

		public void notifyInitiativeChanged(AbstractCreatureInPlay creature) {
			queue("initiative", () -> _stub.notifyInitiativeChanged(creature));
		}

		public void sendGame(GameModel game, Long mapUIN, List<DMMapModel> openMaps, Set<Long> creaturesThatJustMoved) {
			PublicGameModel publicGame = buildPublicGame(game, creaturesThatJustMoved);
			queue("game", () -> _stub.updateGame(publicGame));
		}

		public void sendGameAndMap(GameModel game, Long mapUIN, List<DMMapModel> openMaps, Set<Long> creaturesThatJustMoved) {
			PublicGameModel publicGame = buildPublicGame(game, creaturesThatJustMoved);
			PublicMapModel map = findMap(mapUIN, openMaps);
			queue("game and map", () -> _stub.updateGameAndMap(publicGame, map));
		}

		public void playMapAnimation(MapAnimation_Abstract animation, int duration) {
			queue("animation", () -> _stub.playMapAnimation(animation, duration));
		}

		public void sendCreature(CreatureInPlay creature) {
			// The public copy is taken before queuing, so the player gets the creature as it stood
			// at this call.
			PublicCreatureInPlay copy = creature.buildPublicCopy();
			queue("creature", () -> _stub.updateCreature(copy));
		}

		public void refocusMap(Point focus, int zoomLevel) {
			queue("focus", () -> _stub.refocusMap(focus, zoomLevel));
		}
	}

	/**
	 * The game log.
	 */
	public final class Channel_GameLog {
		public void sendGameLogEntry(DM dm, GameLogEntry entry) {
			queue("log entry", () -> _stub.sendGameLogEntry(entry));
		}
	}
}
