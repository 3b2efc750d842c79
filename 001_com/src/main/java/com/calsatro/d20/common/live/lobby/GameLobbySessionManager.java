/*
 * Client-side cache of lobby sessions, held in a list plus maps by id and by name, that uses
 * GameLobbySessionClient for server calls. initialize loads the current sessions, then asks the
 * root transport channel for live channel info and marks each cached session as having its DM
 * connected or not as reports arrive. createSession and deleteSession change the server and the
 * three indexes together. The channel map is keyed by session name because channel ids from the
 * transport are matched against session names.
 */
package com.calsatro.d20.common.live.lobby;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.transport.pubnub.ConnectionFactory;
import com.calsatro.d20.common.transport.pubnub.RootChannel;
import com.calsatro.d20.common.transport.pubnub.message.RequestChannels;
import com.calsatro.transport.exceptions.TransportException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class GameLobbySessionManager {

    private static final Logger lg = Logger.getLogger(GameLobbySessionManager.class);

    /**
     * Three views of the same sessions: the insertion-ordered list, the id map, and the name map,
     * which is also used for channel lookups.
     */
    private final ArrayList<GameLobbySession> _sessions = new ArrayList<>();
    private final Map<Long, GameLobbySession> _sessionsById = new HashMap<>();
    private final Map<String, GameLobbySession> _sessionsByChannel = new HashMap<>();

    private final boolean _isServer;

    public GameLobbySessionManager(boolean isServer) {
        this._isServer = isServer;
    }

    /**
     * Looks up by name in the channel-keyed map, since channel ids equal session names.
     */
    public GameLobbySession getByName(String name) {
        return _sessionsByChannel.get(name);
    }

    public void closeRootChannel() {
        RootChannel rootChannel = ConnectionFactory.getRootChannel(_isServer);
        rootChannel.shutdown();
    }

    /**
     * If listing fails the cache stays empty, but the channel request is still sent.
     */
    public void initialize() {
        D20.throwIfGUIThread();

        GameLobbySession[] sessions = GameLobbySessionClient.listAll();

        lg.info(String.format("Fetched %d sessions", sessions.length));

        _sessions.ensureCapacity(sessions.length);

        for (GameLobbySession session : sessions) {
            _sessions.add(session);
            _sessionsById.put(session.getId(), session);
            _sessionsByChannel.put(session.getName(), session);
        }

        RootChannel rootChannel = ConnectionFactory.getRootChannel(_isServer);
        try {
            rootChannel.publish(new RequestChannels(),
                    (channels, deleted) -> {
                        if (deleted) {
                            // computeIfPresent only touches sessions already in the name map, so
                            // removal reports for unknown channels are ignored.
                            channels.forEach(channelInfo ->
                                    _sessionsByChannel.computeIfPresent(channelInfo.getChannelId(), (channelId, existing) -> {
                                        existing.setDmConnected(false);
                                        return existing;
                                    }));
                        } else {
                            channels.forEach(channelInfo ->
                                    _sessionsByChannel.compute(channelInfo.getChannelId(), (channelId, existing) -> {
                                        // The list is scanned as a fallback when the name map has
                                        // no entry; if a session with that name is found, compute
                                        // returns it and so adds it to the map.
                                        if (existing == null) {
                                            for (GameLobbySession gameSession : _sessions) {
                                                if (channelId.equals(gameSession.getName())) {
                                                    existing = gameSession;
                                                    break;
                                                }
                                            }
                                        }

                                        // Returning null from compute leaves no mapping, so a
                                        // channel with no matching session is not cached.
                                        if (existing == null) {
                                            return null;
                                        }

                                        existing.setDmConnected(true);
                                        existing.setChannelInfo(channelInfo);

                                        return existing;
                                    }));
                        }
                    });
        } catch (TransportException e) {
            // A publish failure is only logged, and sessions keep whatever connection flags they
            // already had.
            lg.error("Error requesting channel info from server", e);
        }
    }

    /**
     * Returns the internal list itself, so callers see later additions and removals.
     */
    public Collection<GameLobbySession> getSessions() {
        return _sessions;
    }

    GameLobbySession createSession(String channelId, String user) throws GameLobbySessionException {
        D20.throwIfGUIThread();

        // The duplicate check only sees locally cached names; a name created elsewhere after
        // initialize is not caught here.
        if (_sessionsByChannel.containsKey(channelId)) {
            throw new GameLobbySessionException("Session name already exists");
        }

        GameLobbySession gameSession = GameLobbySessionClient.create(channelId, user);

        if (gameSession == null) {
            throw new GameLobbySessionException("Failed to create Session");
        }

        // The returned session's own name is used as the key, not the channelId argument.
        _sessions.add(gameSession);
        _sessionsById.put(gameSession.getId(), gameSession);
        _sessionsByChannel.put(gameSession.getName(), gameSession);

        return gameSession;
    }

    void deleteSession(Long sessionId) throws GameLobbySessionException {
        D20.throwIfGUIThread();

        // compute does the lookup and removal in one call: the lambda always returns null, which
        // drops the id mapping whether or not it was present.
        _sessionsById.compute(sessionId,
                (id, session) -> {
                    if (session != null) {
                        lg.debug("Deleting session by ID: " + id);

                        boolean removed = _sessions.remove(session);
                        if (!removed) {
                            lg.error("Failed to remove Session: " + session);
                        }

                        _sessionsByChannel.remove(session.getName());

                        _sessions.remove(sessionId);
                    } else {
                        lg.error("Did not find session by ID: " + id);
                    }

                    return null;
                });

        // The server delete runs even when the id was not found in the cache.
        GameLobbySessionClient.delete(sessionId);
    }

}
