/*
 * Keeps one ChannelBox per authenticated client in a concurrent map keyed by
 * ConnectionToClient.ClientKey, and fans DM-side events out to those boxes. Boxes are added in
 * clientAuthenticated and removed in clientDisconnected, both on the Swing event thread.
 * Broadcasts loop over a copy made by boxen, so a client that joins or leaves mid-broadcast does
 * not disturb the loop. Game, map and log traffic goes through each box's channel objects, while
 * sounds, pings, participants, hyperlinks and library data go straight to each box's stub, mostly
 * with per-client failures logged. As an activity listener, it also marks a box busy or idle when
 * its connection's activity changes.
 */
package com.calsatro.d20.dm.transport.channel;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentReaderHashMap;

import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.common.rest.util.CreatureChangesStorage;
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.lf.SwingSafe;
import com.calsatro.transport.activity.ActivityAdapter;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.TransportServer;
import com.sengent.common.logging.LoggingManager;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Disposes of messages to the various clients.
 */
public final class ChannelBoxMulticaster extends ActivityAdapter {
    private static final Logger lg = Logger.getLogger(ChannelBoxMulticaster.class);

    /**
     * When used to enlist a DM client.
     */
    public static final ConnectionToClient.ClientKey FROM_DM;

    private final DM _dm;
    private final TransportServer _transport;
    /**
     * Maps each ClientKey to its ChannelBox; this class writes to it only on the event thread,
     * while lookups such as observedActivityStateChanged and accessChannelBox read it from any
     * thread.
     */
    private final ConcurrentReaderHashMap _mapBoxes;

    public ChannelBoxMulticaster(DM dm) {
        _dm = dm;
        // The transport is fetched once here and handed to every ChannelBox this class creates.
        _transport = dm.accessTransport();
        _mapBoxes = new ConcurrentReaderHashMap();
    }

    /**
     * Repeated per key: a second authentication with the same key returns the box created the
     * first time rather than replacing it.
     */
    public ChannelBox clientAuthenticated(ConnectionToClient.ClientKey clientKey) {
        // Running on the event thread keeps the containsKey check and the put from interleaving
        // with the remove in clientDisconnected.
        SwingSafe.throwIfNotEventThread();

        ChannelBox box;
        if (_mapBoxes.containsKey(clientKey)) {
            box = (ChannelBox) _mapBoxes.get(clientKey);
            lg.debug("found client key: " + clientKey);
        } else {
            box = new ChannelBox(_dm, clientKey, _transport);

            _mapBoxes.put(clientKey, box);
        }
        return box;
    }

    /**
     * Forget about this client.
     *
     * @param clientKey the client key to forget
     */
    public void clientDisconnected(ConnectionToClient.ClientKey clientKey) {
        SwingSafe.throwIfNotEventThread();

        // Disconnecting a key that was never authenticated, or disconnecting the same key twice,
        // throws IllegalArgumentException instead of being ignored.
        if (!_mapBoxes.containsKey(clientKey))
            throw new IllegalArgumentException("Aborted attempt to disconnect missing client: " + clientKey);

        ChannelBox box = (ChannelBox) _mapBoxes.remove(clientKey);
    }

    private Collection<ChannelBox> boxen() {
        Collection<ChannelBox> boxen = new LinkedList<>();
        // The copy is made on the event thread, and runSafeWait must finish it before boxen is
        // returned, or callers would loop over an empty list.
        Runnable runme = () -> boxen.addAll(_mapBoxes.values());
        SwingSafe.runSafeWait(runme);
        return boxen;
    }

    public void sendHandouts(ArrayList<StoredHandoutReference> templates) {
        for (ChannelBox box : boxen())
            box.accessChannel_GameAndMap().sendHandouts(templates);
    }

    public void sendMap(DMMapModel mapDM) {
        // Must be called off the event thread; each channel gets the map's UIN and the open-map
        // list, not the map model itself.
        SwingSafe.throwIfEventThread();

        Long mapUIN = mapDM.getUIN();
        ArrayList<DMMapModel> openMaps = _dm.accessMaps().accessOpenMaps();

        for (ChannelBox box : boxen())
            box.accessChannel_GameAndMap().sendMap(mapUIN, openMaps);
    }

    /**
     * Stops at the first client whose stub throws and returns false, so clients later in the copy
     * never receive the data; true means every box accepted it, which includes the case where no
     * clients are connected.
     */
    public boolean updateLibraryCommonData(FeatureLibraryCommonData commonData) {
        for (ChannelBox box : boxen()) {
            try {
                box.accessStub().updateLibraryCommonData(commonData);
            } catch (TransportException te) {
                LoggingManager.warn(
                        ChannelBoxMulticaster.class, "Failed to send common library data", te);
                return false;
            }
        }
        return true;
    }

    public void broadcastInitiativeChanged(AbstractCreatureInPlay creatureInPlay) {
        for (ChannelBox box : boxen()) {
            box.accessChannel_GameAndMap().notifyInitiativeChanged(creatureInPlay);
        }
    }

    public void sendGame(GameModel gameDM, DMMapModel mapDM) {
        sendGame(gameDM, mapDM, null);
    }

    public void sendGame(GameModel gameDM, DMMapModel mapDM, Set<Long> creaturesThatJustMoved) {
        SwingSafe.throwIfEventThread();

        Long mapUIN = mapDM.getUIN();
        ArrayList<DMMapModel> openMaps = _dm.accessMaps().accessOpenMaps();

        for (ChannelBox box : boxen()) {
            box.accessChannel_GameAndMap().sendGame(gameDM, mapUIN, openMaps, creaturesThatJustMoved);
        }
    }

    public void sendGameAndMap(GameModel gameDM, DMMapModel mapDM, Set<Long> creaturesThatJustMoved) {
        SwingSafe.throwIfEventThread();

        // A null map is allowed here and sent on as a null UIN, whereas sendMap and sendGame call
        // getUIN on it directly.
        Long mapUIN = null != mapDM ? mapDM.getUIN() : null;
        ArrayList<DMMapModel> openMaps = _dm.accessMaps().accessOpenMaps();

        for (ChannelBox box : boxen())
            box.accessChannel_GameAndMap().sendGameAndMap(gameDM, mapUIN, openMaps, creaturesThatJustMoved);
    }

    public void playMapAnimation(MapAnimation_Abstract animation, int duration) {

        for (ChannelBox box : boxen())
            box.accessChannel_GameAndMap().playMapAnimation(animation, duration);
    }

    public void sendCreature(CreatureInPlay mob) {
        // The change is recorded in CreatureChangesStorage before any client is sent the creature,
        // and it is recorded even when no client is connected.
        CreatureChangesStorage.getInstance().logModification(mob.getUIN());

        for (ChannelBox box : boxen())
            box.accessChannel_GameAndMap().sendCreature(mob);
    }

    public void refocusMap(Point focus, int zoomLevel) {

        for (ChannelBox box : boxen())
            box.accessChannel_GameAndMap().refocusMap(focus, zoomLevel);
    }

    public void sendGameLogEntry(GameLogEntry entry) {
        for (ChannelBox box : boxen())
            box.accessChannel_GameLog().sendGameLogEntry(_dm, entry);
    }

    /**
     * Send a message to a single client
     *
     * @param entry     The entry to log
     * @param clientKey The client to receive the message
     */
    public void messageToPC(GameLogEntry entry, ConnectionToClient.ClientKey clientKey) {
        // Scans every box and compares keys with equals, so an unknown key sends nothing and
        // raises no error.
        for (ChannelBox box : boxen()) {
            if (box.accessClientKey().equals(clientKey)) box.accessChannel_GameLog().sendGameLogEntry(_dm, entry);
        }
    }

    /**
     * Send a message to all clients
     *
     * @param entry The entry to log
     */
    public void messageToAll(GameLogEntry entry) {
        for (ChannelBox box : boxen())
            box.accessChannel_GameLog().sendGameLogEntry(_dm, entry);
    }

    public void playSoundOnAll(byte soundID) {
        for (ChannelBox box : boxen()) {
            try {
                box.accessStub().playSound(soundID);
            } catch (TransportException te) {
                LoggingManager.warn(ChannelBoxMulticaster.class, "Failed to playSound", te);
            }
        }
    }

    @Override
    public void observedActivityStateChanged(Object source, boolean activity) {
        // The event source is used directly as a map key, so only a ClientKey of a connected
        // client reaches a box; any other source, or a client that has since disconnected, is
        // ignored.
        ChannelBox box = (ChannelBox) _mapBoxes.get(source);
        if (null == box) return;

        if (activity)
            box.recognizeBusy();
        else
            box.recognizeIdle();
    }

    public void playSound(byte soundID, ConnectionToClient.ClientKey excludeClientKey) {
        for (ChannelBox box : boxen()) {
            try {
                // A null exclude key sends to every client; otherwise only the box whose key
                // equals it is skipped.
                if (null != excludeClientKey && box.accessClientKey().equals(excludeClientKey))
                    continue;

                box.accessStub().playSound(soundID);
            } catch (TransportException te) {
                LoggingManager.warn(ChannelBoxMulticaster.class, "Failed to playSound", te);
            }
        }
    }

    /**
     * Unlike clientAuthenticated, this never creates a box, and an unknown key throws
     * ChannelBoxUnavailableException.
     */
    public ChannelBox accessChannelBox(ConnectionToClient.ClientKey clientKey) throws ChannelBoxUnavailableException {
        ChannelBox box = (ChannelBox) _mapBoxes.get(clientKey);
        if (box == null) {
            throw new ChannelBoxUnavailableException(clientKey);
        }
        return box;
    }

    public ConcurrentReaderHashMap accessPlayerList() {
        // Returns the live map, not a copy, so changes made through it change which clients later
        // broadcasts reach.
        return _mapBoxes;
    }

    public void sendParticipants(D20ParticipantMover mover) {
        for (ChannelBox box : boxen()) {
            try {
                box.accessStub().sendParticipants(mover);
            } catch (TransportException te) {
                // Failures here are logged as severe, where the other per-client stub sends only
                // warn.
                LoggingManager.severe(
                        ChannelBoxMulticaster.class, "tripped sending participants", te);
            }
        }
    }

    public void triggerMapPing(Point point, Color color) {
        // A null color falls back to yellow, both for the local animation and for what clients
        // receive.
        if (color == null)
            color = Color.YELLOW;

        Point2D.Double pos = new Point2D.Double();
        // The point arrives in the DM view's pixels and is converted to a map location, so the
        // local animation and every client use the same map position.
        pos.setLocation(Rules.getInstance().getAbstractApp().accessMapView().resolveMapLocationFromPixelLocation(point));

        // The DM's own view plays the focus animation, with 1500 as its duration argument, before
        // any client is told, and a client failure does not undo it.
        Rules.getInstance().getAbstractApp().accessMapView().scheduleAnimation(new MapAnimation_Focus(pos, color), 1500);

        for (ChannelBox box : boxen()) {
            try {
                box.accessStub().createMapPing(pos, color);
            } catch (TransportException te) {
                LoggingManager.warn(ChannelBoxMulticaster.class, "Failed to ping map", te);
            }
        }
    }

    /**
     * Same as the Point overload, but the point is already a map location, so no conversion is
     * done.
     */
    public void triggerMapPing(Point2D.Double point, Color color) {
        if (color == null)
            color = Color.YELLOW;

        Rules.getInstance().getAbstractApp().accessMapView().scheduleAnimation(new MapAnimation_Focus(point, color), 1500);

        for (ChannelBox box : boxen()) {
            try {
                box.accessStub().createMapPing(point, color);
            } catch (TransportException te) {
                LoggingManager.warn(ChannelBoxMulticaster.class, "Failed to ping map", te);
            }
        }
    }

    public void triggerHyperlink(D20Hyperlink link, ConnectionToClient.ClientKey excludeClientKey) {
        for (ChannelBox box : boxen()) {
            try {
                if (null != excludeClientKey && box.accessClientKey().equals(excludeClientKey))
                    continue;

                box.accessStub().triggerHyperlink(link);
            } catch (TransportException te) {
                LoggingManager.warn(ChannelBoxMulticaster.class, "Failed to playSound", te);
            }
        }
    }

    static {
        // Being final and assigned only here, FROM_DM is always null.
        FROM_DM = null;
    }
}
