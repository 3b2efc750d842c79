/*
 * Forwards each PCRemote call made on the DM side to one player client: it packs the method name,
 * parameter types and arguments into a RemoteStatement and passes that to the inherited
 * invokeClientMethod. The client key given at construction decides which client receives it. An
 * InvocationTargetException is logged and swallowed, while a TransportException reaches the
 * caller, except in createMapPing. The trailing arguments differ by call. Most pass -1, true,
 * true. sendParticipants, triggerHyperlink, createMapPing and discreteMessage pass -1, false,
 * false. fetchCryptPacket passes 20000, true, true and is the only call whose result is used.
 */
package com.calsatro.d20.dm.transport;

import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.calsatro.d20.common.transport.PCRemote;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.ServerToClientStub;
import com.calsatro.transport.server.TransportServer;
import com.calsatro.util.CryptPacket;
import com.sengent.common.logging.LoggingManager;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class PCStubOnDM extends ServerToClientStub implements PCRemote {

    /**
     * The client key fixes the single connection that every call from this stub targets, and this
     * class adds no fields of its own.
     */
    public PCStubOnDM(TransportServer transport, ConnectionToClient.ClientKey clientKey) {
        super(transport, clientKey);
    }

    @Override
    public void attachPC(PC pc) {
        // Not forwarded: any call fails at once with UnsupportedOperationException, so DM-side
        // code must not call attachPC through this stub.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateHandouts(ArrayList<HandoutIdentifier> handouts) throws TransportException {
        try {
            // The name string and the Class array together describe which client method to run, so
            // they must stay in step with the PCRemote signature when it is renamed or its
            // parameters change.
            this.invokeClientMethod(
                    new RemoteStatement("updateHandouts", new Class[]{ArrayList.class}, new Object[]{handouts}),
                    -1, true, true);
        } catch (InvocationTargetException ite) {
            // An exception thrown inside the client-side method arrives wrapped as
            // InvocationTargetException; it is only logged, so the caller returns normally and
            // cannot tell the update failed.
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception invoking updateHandouts", ite);
        }
    }

    @Override
    public void updateMap(PublicMapModel map) throws TransportException {
        try {
            this.invokeClientMethod(new RemoteStatement("updateMap", new Class[]{PublicMapModel.class}, new Object[]{map}),
                    -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void notifyInitiativeChanged(AbstractCreatureInPlay creatureInPlay) throws TransportException {
        try {
            this.invokeClientMethod(new RemoteStatement("notifyInitiativeChanged",
                    new Class[]{AbstractCreatureInPlay.class}, new Object[]{creatureInPlay}), -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }

    }

    @Override
    public void updateGame(PublicGameModel game) throws TransportException {
        try {
            this.invokeClientMethod(new RemoteStatement("updateGame", new Class[]{PublicGameModel.class},
                    new Object[]{game}), -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    /**
     * One call, so the player sets the rules and stops its blocker as the game and map arrive.
     */
    @Override
    public void updateGameAndMap(PublicGameModel game, PublicMapModel map) throws TransportException {
        try {
            // Types and values are listed in the same order as the parameters; swapping game and
            // map in only one of the two arrays would describe a method that does not match the
            // values.
            this.invokeClientMethod(new RemoteStatement("updateGameAndMap",
                    new Class[]{PublicGameModel.class, PublicMapModel.class}, new Object[]{game, map}), -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void updateLibraryCommonData(FeatureLibraryCommonData commonData) throws TransportException {
        try {
            this.invokeClientMethod(new RemoteStatement("updateLibraryCommonData",
                            new Class[]{FeatureLibraryCommonData.class}, new Object[]{commonData}),
                    -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void updateCreature(PublicCreatureInPlay creature) throws TransportException {
        try {
            this.invokeClientMethod(new RemoteStatement("updateCreature", new Class[]{PublicCreatureInPlay.class},
                    new Object[]{creature}), -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }


    @Override
    public void refocusMap(Point focus, int zoomLevel) throws TransportException {
        try {
            // The Class array names the primitive int while the value travels boxed, as reflective
            // calls carry primitives in their wrapper types; for zoomLevel 3 the Object array
            // holds Integer 3 under int.class.
            this.invokeClientMethod(new RemoteStatement("refocusMap", new Class[]{Point.class, int.class},
                    new Object[]{focus, new Integer(zoomLevel)}), -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void playSound(byte soundID) throws TransportException {
        try {
            // Same pairing as refocusMap: byte.class in the type array, with the sound ID boxed as
            // a Byte in the value array.
            this.invokeClientMethod(new RemoteStatement("playSound", new Class[]{byte.class},
                    new Object[]{new Byte(soundID)}), -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void playMapAnimation(MapAnimation_Abstract animation, int duration) throws TransportException {
        try {
            // The animation object and its duration go in one statement, so the client gets both
            // in a single call.
            this.invokeClientMethod(new RemoteStatement("playMapAnimation", new Class[]{MapAnimation_Abstract.class,
                            int.class},
                    new Object[]{animation, new Integer(duration)}), -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void sendGameLogEntry(GameLogEntry entry) throws TransportException {
        try {
            invokeClientMethod(
                    new RemoteStatement("sendGameLogEntry", new Class[]{GameLogEntry.class}, new Object[]{entry}),
                    -1, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void sendParticipants(D20ParticipantMover mover) throws TransportException {
        try {
            // Unlike the update calls, this passes false for both flags, as triggerHyperlink,
            // createMapPing and discreteMessage also do.
            this.invokeClientMethod(new RemoteStatement("sendParticipants", new Class[]{D20ParticipantMover.class},
                    new Object[]{mover}), -1, false, false);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void triggerHyperlink(D20Hyperlink link) throws TransportException {
        try {
            this.invokeClientMethod(new RemoteStatement("triggerHyperlink", new Class[]{D20Hyperlink.class},
                    new Object[]{link}), -1, false, false);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public void createMapPing(Point2D.Double pos, Color color) {
        try {
            // The catch below takes Exception, so a TransportException is logged here as well and
            // never reaches the caller, which is why this method has no throws clause.
            this.invokeClientMethod(
                    new RemoteStatement("createMapPing", new Class[]{Point2D.Double.class, Color.class}, new Object[]{pos, color}),
                    -1, false, false
            );
        } catch (Exception e) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", e);
        }
    }

    @Override
    public void discreteMessage(String message) throws TransportException {
        try {
            this.invokeClientMethod(
                    new RemoteStatement("discreteMessage", new Class[]{String.class}, new Object[]{message}),
                    -1, false, false);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
        }
    }

    @Override
    public CryptPacket fetchCryptPacket() throws TransportException {
        try {
            // The client's reply is cast to CryptPacket, so a reply of any other type fails here
            // with ClassCastException rather than being returned.
            return (CryptPacket) this.invokeClientMethod(
                    new RemoteStatement("fetchCryptPacket", new Class[]{}, new Object[]{}),
                    20000, true, true);
        } catch (InvocationTargetException ite) {
            LoggingManager.severe(PCStubOnDM.class, "Unexpected exception", ite);
            // Callers must handle null, which is returned when the client-side method threw; a
            // TransportException still propagates instead.
            return null;
        }
    }
}
