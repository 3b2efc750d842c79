/*
 * A map tool that drops one or more creatures onto the map in the current view at a clicked cell,
 * keeping their layout around the first creature. The constructor records each creature's offset
 * from the first. On left release the tool takes the creatures off their old maps, adds them to
 * the shown map, places each at the click plus its offset, recomputes shadows, sends the game and
 * map out, and dismisses itself. Mouse movement only updates the target marker.
 */
package com.calsatro.d20.dm.map.instrument;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Message;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.sengent.common.logging.LoggingManager;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapInstrument_CreatureTransfer extends MapInstrument_Default {
    // ------------------------------------------------------------------------
    // DATA MEMBERS
    // ------------------------------------------------------------------------
    private final DM _dm;

    /**
     * An untyped list whose elements are cast to CreatureInPlay wherever they are used.
     */
    private final List _creatures;

    // ------------------------------------------------------------------------
    // DATA MEMBERS - Drawing
    // ------------------------------------------------------------------------
    private Point _mouseAt;

    // ------------------------------------------------------------------------
    // DATA MEMBERS - State
    // ------------------------------------------------------------------------
    private final ArrayList _deltas;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------

    public MapInstrument_CreatureTransfer(DM dm, List creatures) {
        super(dm.accessMapView());

        this._dm = dm;
        this._creatures = creatures;

        {
            this._deltas = new ArrayList(_creatures.size());
            this._deltas.add(new Point(0, 0));

            Iterator i = creatures.iterator();
            // Assumes at least one creature will be passed
            {
                // An empty list makes this next() call throw NoSuchElementException.
                CreatureInPlay primaryCreature = (CreatureInPlay) i.next();
                Point origin = primaryCreature.getLocation();
                while (i.hasNext()) {
                    CreatureInPlay otherCreature = (CreatureInPlay) i.next();
                    Point otherLocation = otherCreature.getLocation();
                    this._deltas.add(new Point(otherLocation.x - origin.x, otherLocation.y - origin.y));
                }
            }
        }
    }

    public MapInstrument_CreatureTransfer(DM dm, AbstractCreatureInPlay creature) {
        super(dm.accessMapView());

        this._dm = dm;

        // A list of one creature, so the deltas end up as just (0,0) and the loop below never
        // runs.
        List creatures = new ArrayList();
        creatures.add(creature);

        this._creatures = creatures;

        {
            this._deltas = new ArrayList(_creatures.size());
            this._deltas.add(new Point(0, 0));

            Iterator i = creatures.iterator();
            // Assumes at least one creature will be passed
            {
                CreatureInPlay primaryCreature = (CreatureInPlay) i.next();
                Point origin = primaryCreature.getLocation();
                while (i.hasNext()) {
                    CreatureInPlay otherCreature = (CreatureInPlay) i.next();
                    Point otherLocation = otherCreature.getLocation();
                    this._deltas.add(new Point(otherLocation.x - origin.x, otherLocation.y - origin.y));
                }
            }
        }
    }

    @Override
    public String getName() {
        return "Creature Transfer";
    }

    @Override
    public boolean cancel() {
        return true;
    }

    // ------------------------------------------------------------------------
    // OVERRIDES
    // ------------------------------------------------------------------------

    @Override
    protected void leftPressedLogic(MouseEvent me) {
    }

    @Override
    protected void leftReleasedLogic(MouseEvent me) {
        Point location = resolveLocation_Cell(me, false);

        // A release that resolves to no cell does nothing and leaves the tool active.
        if (location != null) {
            GenericMapView mapView = accessMapView();
            DMMapModel destinationMap = (DMMapModel) mapView.accessMap();

            for (Iterator i = this._creatures.iterator(); i.hasNext(); ) {
                CreatureInPlay creature = (CreatureInPlay) i.next();
                // Creatures for which inLimbo() is true skip removal. If removal fails, it is
                // logged and the creature is still added to the destination.
                if (!creature.inLimbo())
                    try {
                        DMMapModel map = this._dm.accessMaps().getMapByUIN(creature.getMapUIN());
                        map.removeCreature(creature);
                    } catch (Exception e) {
                        LoggingManager.severe(MapInstrument_CreatureTransfer.class, "Failed to remove creature: " + creature + " from map: " + creature.getMapName());
                    }
                // Added at (0,0) for now; the second pass puts each creature in its real place.
                destinationMap.addCreature(creature, new Point(0, 0));
            }

            {
                // Both iterators walk in the same list order as in the constructor, so each
                // creature gets its own delta. A click at (10,3) with delta (2,-1) places that
                // creature at (12,2).
                Iterator iDelta = this._deltas.iterator();
                for (Iterator iCreature = this._creatures.iterator(); iCreature.hasNext(); ) {
                    CreatureInPlay creature = (CreatureInPlay) iCreature.next();
                    Point creatureAt = new Point(location.x, location.y);
                    Point delta = (Point) iDelta.next();
                    creatureAt.translate(delta.x, delta.y);

                mapView.assignMobLocation(creature, creatureAt);
                // Shadows are recomputed after each placement and once more after the loop.
                mapView.computeShadows();
                }
            }

            mapView.computeShadows();
            mapView.repaintFloor();
            mapView.refresh();
            // The moved creatures are sent out before the tool dismisses itself, so each
            // activation handles a single drop.
            this._dm.sendGameAndMap(null);

            mapView.accessApp().accessMapConsoleView().dismissCurrentInstrument(this);
        }
    }

    @Override
    protected void mouseMovedLogic(MouseEvent me) {
        // Moving and dragging both only refresh the target marker; neither one moves a creature.
        this._mouseAt = resolveLocation_Cell(me, false);
        accessMapView().repaint_Instrument();
    }

    @Override
    protected void mouseDraggedLogic(MouseEvent me) {
        this._mouseAt = resolveLocation_Cell(me, false);
        accessMapView().repaint_Instrument();
    }

    // ------------------------------------------------------------------------
    // LOGIC
    // ------------------------------------------------------------------------

    @Override
    public MapInstrumentDropBar_Abstract buildDropBar() {
        MapInstrumentDropBar_Message dropBar = new MapInstrumentDropBar_Message(this, true);

        dropBar.assignMessage("Change to map and click to drop creature(s)");

        return dropBar;
    }

    // ------------------------------------------------------------------------
    // INTERFACE MapView.Instrument
    // ------------------------------------------------------------------------

    @Override
    public void draw(Graphics2D g2, GenericMapView mapView) {
        if (_mouseAt != null)
            D20ImageEffects.drawTarget(g2, mapView, _mouseAt);
    }

}
