/*
 * A base map tool that paints short ids into one of the map's two floor grids, one cell at a time,
 * by flood fill, or by picking up an id with an eyedropper. Subclasses give the type name and
 * react when an id is picked. The id to paint is static, so every painter instance shares it. A
 * preference chooses the grid. A press starts a stroke by setting _location, drags paint while the
 * stroke lasts, and the release ends the stroke and sends the game and map out.
 */
package com.calsatro.d20.dm.map.instrument;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapUtil;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Message;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public abstract class MapInstrument_FloorPainter extends MapInstrument_Default {
    // ------------------------------------------------------------------------
    // CLASS MEMBERS
    // ------------------------------------------------------------------------
    private static short _idToPaint;

    /**
     * Lets the next plain press repaint the cell it was last on after the id changes; a plain
     * press clears it again.
     */
    private static boolean _idChanged;

    // ------------------------------------------------------------------------
    // DATA MEMBERS
    // ------------------------------------------------------------------------
    private final DM _dm;

    private final Console_Abstract _console;

    protected ImageProvider _imgProvider;

    /**
     * The last cell painted in the current stroke. Null means no stroke is active, and drags then
     * paint nothing.
     */
    protected Point _location;

    // ------------------------------------------------------------------------
    // DATA MEMBERS - Drawing
    // ------------------------------------------------------------------------

    private Point _locationReticle;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------

    public MapInstrument_FloorPainter(DM dm, Console_Abstract console) {
        super(dm.accessMapView());
        this._dm = dm;
        this._console = console;
    }

    public void setIDToPaint(short id) {
        _idChanged = true;
        _idToPaint = id;
    }

    public short getIDToPaint() {
        return _idToPaint;
    }

    // ------------------------------------------------------------------------
    // ACCESSORS
    // ------------------------------------------------------------------------

    protected abstract String peekType();

    // ------------------------------------------------------------------------
    // OVERRIDES
    // ------------------------------------------------------------------------

    @Override
    public String getName() {
        // A peekType of "Tile" gives "Paint Tiles".
        return "Paint " + peekType() + 's';
    }

    // ------------------------------------------------------------------------
    // INTERFACE MapView.Instrument
    // ------------------------------------------------------------------------

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Console_Abstract accessLinkedConsole() {
        return this._console;
    }

    public static short[][] peekFloor(GenericMapView mapView) {
        // When the "paintCellsAbove" preference is true the tool paints into peekFloor, otherwise
        // into peekFloor0. Painting, filling and picking all read the grid through here.
        return mapView.accessApp().accessPreferences().accessBoolean("paintCellsAbove") ? mapView.accessMap().peekFloor() : mapView.accessMap().peekFloor0();
    }

    @Override
    protected void leftPressedLogic(MouseEvent me) {
        Point location = resolveLocation_Cell(me, false);
        GenericMapView mapView = accessMapView();

        if (location != null) {
            // Ctrl is checked before Shift, so Ctrl+Shift picks up an id. Neither branch sets
            // _location, so dragging after these presses does not paint.
            if (me.isControlDown()) {
                this.fetchID(location);
            } else if (me.isShiftDown()) {
                MapUtil.flood(peekFloor(accessMapView()), location, _idToPaint);
                mapView.makeBufferDirty();
                mapView.repaint();
            } else if (!location.equals(this._location) || _idChanged) {
                _idChanged = false;
                short[][] floor = peekFloor(accessMapView());
                // The buffer is only marked dirty when the cell's value really changes.
                if (floor[location.y][location.x] != getIDToPaint()) {
                    floor[location.y][location.x] = this.getIDToPaint();
                    mapView.makeBufferDirty();
                    mapView.repaint();
                }
                this._location = location;
            }
        }
        else {
            // Here location is null, so this clears a leftover stroke cell when a press lands on
            // no cell.
            if (this._location!=location) {
                this._location = null;
                mapView.repaint_Instrument();
            }
        }
    }

    @Override
    protected void leftReleasedLogic(MouseEvent me) {
        // Releasing ends the stroke, so later drags do not paint until the next press; the players
        // get the floor as painted.
        this._location = null;
        _dm.sendGameAndMap(null);
    }

    @Override
    protected void mouseMovedLogic(MouseEvent me) {
        this._locationReticle = resolveLocation_Cell(me, false);
        accessMapView().repaint_Instrument();
    }

    @Override
    protected void mouseDraggedLogic(MouseEvent me) {
        // Drags only paint while a press has started a stroke.
        if (null == _location) return;

        GenericMapView mapView = accessMapView();

        this._locationReticle = resolveLocation_Cell(me, false);

        if (_locationReticle != null) {
            if (!_locationReticle.equals(_location)) {
                short[][] floor = peekFloor(accessMapView());

                if (floor[_locationReticle.y][_locationReticle.x] != getIDToPaint()) {
                    floor[_locationReticle.y][_locationReticle.x] = this.getIDToPaint();
                    mapView.makeBufferDirty();
                    mapView.repaint();
                } else
                    mapView.repaint_Instrument();

                // Moving the stroke on stops the same cell being painted again on the next drag
                // event.
                _location = _locationReticle;
            }
        }
        else {
            // Dragging onto no cell ends the stroke, so coming back onto the map does not paint
            // again until the next press.
            if (this._location!=this._locationReticle)
                this._location = null;
            mapView.repaint_Instrument();
        }
    }

    // ------------------------------------------------------------------------
    // LOGIC
    // ------------------------------------------------------------------------

    @Override
    public void draw(Graphics2D g2, GenericMapView mapView) {
        if (_locationReticle != null) {
            // Fills the hovered cell's bounds in the map guide colour.
            Rectangle bounds = mapView.getCellBounds(_locationReticle.x, _locationReticle.y);
            g2.setColor(D20LF.C.Map.guide());
            g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    @Override
    public MapInstrumentDropBar_Abstract buildDropBar() {
        MapInstrumentDropBar_Message dropBar = new MapInstrumentDropBar_Message(this, true);

        dropBar.assignMessage("Click and drag to paint; Ctrl-Click to pick up a color; Shift-Click to flood fill");

        return dropBar;
    }

    private void fetchID(Point location) {
        // Reads from the same grid that painting uses. setIDToPaint also sets _idChanged, and the
        // subclass hook runs after the new id is stored.
        short id = peekFloor(accessMapView())[location.y][location.x];
        this.setIDToPaint(id);
        this.recognizeFetchedID();
    }

    protected abstract void recognizeFetchedID();
}
