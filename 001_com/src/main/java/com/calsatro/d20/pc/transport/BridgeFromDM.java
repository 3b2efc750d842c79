/*
 * Receives calls from the game master's side and applies them to the local PC. Each overridden
 * method except attachPC and createMapPing first blocks in waitForPC until attachPC has supplied
 * the PC, so calls that arrive early are held rather than dropped. Handout, map, game, library,
 * creature, initiative and refocus updates are then queued to the Swing event thread inside
 * SafeRunnable tasks. Sound, animation, log, participant, message, crypt packet and hyperlink
 * calls act on the calling thread. The _pc field is the shared state, set and awaited under this
 * object's monitor.
 */
package com.calsatro.d20.pc.transport;

import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.gamelog.GameLog;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.handout.HandoutGump;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.map.MapViewLabelBlankness;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.calsatro.d20.common.transport.PCRemote;
import com.calsatro.d20.pc.PC;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpFrame;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.util.CryptPacket;
import com.sengent.common.logging.LoggingManager;
import com.sengent.common.threading.SafeRunnable;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public final class BridgeFromDM implements PCRemote {
    /**
     * Null until attachPC runs; it is assigned and first checked under this object's lock, which
     * is what lets waitForPC see the assignment.
     */
    private PC _pc = null;

    /**
     * Places the PC into the remote and wakes any caller waiting for it.
     */
    @Override
    public void attachPC(final PC pc) {
        // notifyAll wakes every thread parked in waitForPC, and each one rechecks _pc before it
        // returns.
        synchronized (this) {
            LoggingManager.debug(BridgeFromDM.class, "PC attached");
            this._pc = pc;
            notifyAll();
        }
    }

    /**
     * Returns at once when a PC is attached; otherwise it waits on this object's monitor. The
     * while loop rechecks _pc after each wake, so a spurious wakeup cannot return with null. An
     * interrupt ends the wait and is rethrown as an unchecked RuntimeException, so the calling
     * remote method fails instead of going on.
     */
    private void waitForPC() {
        synchronized (this) {
            if (null != this._pc) {
                return;
            }

            LoggingManager.debug(BridgeFromDM.class, "Waiting for PC...");
            try {
                while (null == this._pc)
                    wait();
            } catch (final InterruptedException ie) {
                throw new RuntimeException("Failed to wait", ie);
            }
            LoggingManager.debug(BridgeFromDM.class, "... stopped waiting.");
        }

    }

    @Override
    public void updateHandouts(final ArrayList<HandoutIdentifier> handouts) {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("BridgeFromDM.updateHandouts") {

            public void safeRun() {
                // Each listed handout is demanded, which reuses an open console for the same id
                // when one exists.
                for (final HandoutIdentifier handoutId : handouts) {
                    demandHandoutConsole(new HandoutGump(_pc, handoutId));
                }

                // Then each open handout gump whose id is not in the new list is closed and logged
                // as revoked; for example, with handouts A and B sent while gumps A and C are
                // open, C is closed and A is kept.
                final ArrayList<TabletopGump> gumpList = _pc.accessMenu().retrieveGumps(HandoutGump.class);
                for (final TabletopGump gump : gumpList) {
                    final HandoutGump hg = (HandoutGump) gump;
                    boolean safe = false;
                    for (final HandoutIdentifier id : handouts) {
                        if (!id.equals(hg.getId())) {
                            continue;
                        }
                        safe = true;
                        // Ids can match while names differ; in that case the new name is copied
                        // onto the open gump and its frame's tabs are refreshed.
                        if (!hg.getId().getName().equals(id.getName())) {
                            hg.getId().setName(id.getName());
                            hg.accessFrame().updateTabs();
                        }
                        break;
                    }
                    if (!safe) {
                        final TabletopGumpFrame frame = hg.accessFrame();
                        frame.closeGroupedGump(hg);
                        notifyGameLog(hg.accessTitle(), false);
                    }
                }
            }
        });
    }

    private void notifyGameLog(final String name, final boolean shared) {

        // Only the name goes into the message, which is posted as a system entry in the PC's game
        // log.
        final String msg = "Handout " + name + " has been revoked.";

        final GameLogEntry entry = GameLogTokenFactory.buildSystemMessage(msg);
        this._pc.accessGameLog().addEntry(entry);
    }

    private void demandHandoutConsole(final HandoutGump handoutGump) {
        // Looks up an existing gump by the handout's id; the passed gump is shown only when none
        // is found, so an open console is preferred over the new one.
        final TabletopGump gump = this._pc.accessTabletop().retrieveGump(new HandoutGump.Fido(handoutGump.getId()));
        this._pc.accessTabletop().demandGump(null != gump ? gump : handoutGump);
    }

    @Override
    public void updateMap(final PublicMapModel map) {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("BridgeFromDM.updateMap") {

            public void safeRun() {
                // A null map makes no call, so the map view is left untouched.
                if (map != null) {
                    _pc.accessMapConsoleViewNative().populateAndShowMap(map);
                }
            }
        });

    }

    @Override
    public void notifyInitiativeChanged(final AbstractCreatureInPlay creatureInPlay) throws TransportException {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("BridgeFromDM.notifyInitiativeChanged") {

            public void safeRun() {
                _pc.processCreatureOnInitiative(creatureInPlay);
            }
        });
    }

    @Override
    public void updateGame(final PublicGameModel game) {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("BridgeFromDM.updateGame") {

            public void safeRun() {
                // Each part of the model is checked on its own: participants and custom defense
                // are merged or assigned only when present, the game itself is always assigned,
                // and selected creatures are validated against the creature list after that
                // assignment.
                if (game != null) {
                    //Merge-able Items
                    if (null != game.accessParticipants()) {
                        _pc.accessParticipants().merge(game.accessParticipants());
                    }

                    if (null != game.getCustomDefense()) {
                        _pc.assignCustomDefense(game.getCustomDefense());
                    }

                    //Replace-able Items
                    _pc.assignGame(game);

                    //Dependent Items
                    if (null != game.getAllCreatures()) {
                        _pc.accessSelectedCreatures().validate(game.getAllCreatures());
                    }

                    //Handle time order updates
                    if (null != game.getNaturalCreatureOrder()) {
                        // The natural creature order is passed to the map view only when the model
                        // carries one.
                        _pc.accessMapConsoleViewNative().updateMap(game.getNaturalCreatureOrder());
                    }

                }
            }
        });
    }

    @Override
    public void updateGameAndMap(final PublicGameModel game, final PublicMapModel map) {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("BridgeFromDM.updateGameAndMap") {

            public void safeRun() {
                // Unlike updateGame, this assigns the custom defense even when it is null, and it
                // switches the rules to the game's system after the game is assigned.
                try {
                    //Merge-able Items
                    if (null != game.accessParticipants()) {
                        _pc.accessParticipants().merge(game.accessParticipants());
                    }

                    //Replace-able Items
                    _pc.assignCustomDefense(game.getCustomDefense());
                    _pc.assignGame(game);
                    Rules.getInstance().setRules(game.accessGameSystem(), BridgeFromDM.this._pc);

                    // Without a map, the map view is cleared and shows a waiting message instead.
                    if (map != null) {
                        _pc.accessMapConsoleViewNative().populateAndShowMap(map);
                    } else {
                        _pc.accessMapConsoleViewNative().discardMapPlusState(new MapViewLabelBlankness("Please wait for the Judge to open a Map..."));
                    }

                    //Handle time order merges
                    if (null != game.getNaturalCreatureOrder()) {
                        _pc.accessMapConsoleViewNative().updateMap(
                                game.getNaturalCreatureOrder()
                        );
                    }
                } catch (Exception e) {
                    // A failure is logged, not thrown, and the finally block still calls
                    // stopBlocking whether or not the update succeeded.
                    LoggingManager.severe(BridgeFromDM.class, "Failed to update game and map", e);
                } finally {
                    _pc.accessGameBlockerView().stopBlocking();
                }
            }
        });
    }

    /**
     * Stops the blocker only while it is blocking; unlike the remote methods, this one does not
     * wait for a PC.
     */
    public void stopBlockiing() {
        if (_pc.accessGameBlockerView().isBlocking()) {
            _pc.accessGameBlockerView().stopBlocking();
        }
    }

    /**
     * Update the common data between PC and GM data
     */
    @Override
    public void updateLibraryCommonData(final FeatureLibraryCommonData commonData) throws TransportException {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("BridgeFromDM.updateLibraryCommonData") {

            public void safeRun() {
                // Stores the common data first, then syncs the behavior, trigger, pool and script
                // libraries, in that order.
                _pc.accessCommonDataSyncManager().setFeatureLibraryCommonData(commonData);
                _pc.accessFeatureBehaviorLibrary().syncLibWithCommonData();
                _pc.accessFeatureTriggerLibrary().syncLibWithCommonData();
                _pc.accessPoolLibrary().syncLibWithCommonData();
                _pc.accessScriptLibrary().syncLibWithCommonData();
            }
        });
    }

    @Override
    public void updateCreature(final PublicCreatureInPlay creature) {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("BridgeFromDM.updateCreature") {

            public void safeRun() {
                _pc.updateCreature(creature);
            }
        });

    }


    @Override
    public void refocusMap(final Point focus, final int zoomLevel) {
        waitForPC();

        SwingUtilities.invokeLater(new SafeRunnable("refocusMap") {

            public void safeRun() {
                // Uses accessMapConsoleView, not the native map view that the other map calls use.
                _pc.accessMapConsoleView().refocusMap(focus, zoomLevel);
            }
        });

    }

    /**
     * Plays the sound associated with the ID
     */
    @Override
    public void playSound(final byte soundID) {
        waitForPC();

        // Plays on the calling thread, not on the Swing event thread.
        this._pc.accessSound().play(soundID);
    }

    @Override
    public void playMapAnimation(MapAnimation_Abstract animation, int duration) {
        waitForPC();

        this._pc.playMapAnimation(animation, duration);
    }

    /**
     * Attempt to add an entry to the log
     */
    @Override
    public void sendGameLogEntry(final GameLogEntry entry) {
        waitForPC();

        final GameLog log = this._pc.accessGameLog();
        log.addEntry(entry);
    }

    @Override
    public void sendParticipants(final D20ParticipantMover mover) throws TransportException {
        waitForPC();

        this._pc.accessParticipants().merge(mover);
    }

    @Override
    public void createMapPing(final Point2D.Double pos, final Color color) {
        // Does not wait for a PC; it reaches the map view through the Rules singleton's app and
        // schedules a focus animation at the given position and color, passing 1500 as the second
        // argument.
        Rules.getInstance().getAbstractApp().accessMapView().scheduleAnimation(new MapAnimation_Focus(pos, color), 1500);
    }

    @Override
    public void discreteMessage(final String message) {
        waitForPC();

        this._pc.displaySystemMessage(message);
    }

    @Override
    public CryptPacket fetchCryptPacket() throws TransportException {
        waitForPC();

        // Hands the PC's crypt packet straight back to the remote caller once a PC is attached.
        return this._pc.getCryptPacket();
    }

    @Override
    public void triggerHyperlink(D20Hyperlink link) throws TransportException {
        waitForPC();

        // Opens the link locally, then posts a system message giving the triggered link's name and
        // URI.
        link.browseLocal();
        this._pc.displaySystemMessage("GM Trigger: " + link.getName() + " (" + link.getUri() + ")");

    }
}
