/*
 * Grows a map's grid to a larger size and keeps its contents where they were relative to a chosen
 * anchor. resize checks the new size, works out one offset from the Mode, copies both floor grids
 * into larger arrays at that offset, and then shifts every placed object by the same offset:
 * creatures, items, tiles, walls, fog polygons, templates, markers and lights. The returned offset
 * lets callers move anything else in step; null means nothing changed.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.geometry.Light;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.wall.GenericMapWall;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public final class MapResizer {

    /**
     * Says which edges of the old content stay fixed. NW keeps the top and left edges in place, C
     * centres the content, and so on.
     */
    public enum Mode {
        NW(true, false, false, true),
        N(true, false, false, false),
        NE(true, false, true, false),
        W(false, false, false, true),
        C(false, false, false, false),
        E(false, false, true, false),
        SW(false, true, false, true),
        S(false, true, false, false),
        SE(false, true, true, false);

        /**
         * No constant sets both N and S, or both E and W. If one ever did, calcOffset would let N
         * win over S and E win over W.
         */
        private boolean _hugN, _hugS, _hugE, _hugW;

        Mode(boolean hugN, boolean hugS, boolean hugE, boolean hugW) {
            this._hugN = hugN;
            this._hugS = hugS;
            this._hugE = hugE;
            this._hugW = hugW;
        }
    }

    private MapResizer() {
    }

    /**
     * Worked example, growing 10x8 to 14x12: C gives (2,2), SE gives (4,4), NW gives (0,0), E
     * gives (4,2). Centring uses integer division, so a growth of 5 splits as 2 before and 3
     * after.
     */
    private static Point calcOffset(Mode mode, Dimension size, Dimension originalSize) {
        Point offset = new Point();

        if (mode._hugN)
            offset.y = 0;
        else if (mode._hugS)
            offset.y = size.height - originalSize.height;
        else
            offset.y = (size.height - originalSize.height) / 2;

        if (mode._hugE)
            offset.x = size.width - originalSize.width;
        else if (mode._hugW)
            offset.x = 0;
        else
            offset.x = (size.width - originalSize.width) / 2;

        return offset;
    }

    public static Point resize(DMMapModel map, Dimension size, Mode mode) throws UserVisibleException {
        Dimension originalSize = map.getSize();
        // Only a smaller width or height is rejected. Growing one side while the other stays the
        // same is allowed, so a Mode offset on the unchanged side works out to 0.
        if (size.width < originalSize.width || size.height < originalSize.height)
            throw new UserVisibleException("Currently resizing may only be used to make a Map larger.");
        else if (size.equals(originalSize))
            return null;

        Point offset = calcOffset(mode, size, originalSize);

        // Adjust Floor
        {
            // Both floor grids use the same offset so they stay aligned cell for cell.
            map.pokeFloor(resizeFloor(map.peekFloor(), size, offset));
            map.pokeFloor0(resizeFloor(map.peekFloor0(), size, offset));
        }

        adjustCreatures(map, offset);

        adjustItems(map, offset);

        adjustTiles(map, offset);

        adjustWalls(map, offset);

        adjustFoW(map, offset);

        adjustTemplates(map, offset);

        adjustMarkers(map, offset);

        for (Light light : map.getLights())
            light.translateBy(offset.x, offset.y);

        return offset;
    }

    private static short[][] resizeFloor(short[][] oldFloor, Dimension size, Point offset) {
        // Copy the old floor into the larger one at the offset
        short[][] floor = new short[size.height][size.width];
        // Grids are indexed [y][x]. New cells keep Java's default short value 0. Indices stay in
        // range because calcOffset never gives a negative offset or one that pushes old cells past
        // the new size once size is at least originalSize.
        for (int y = 0; y < oldFloor.length; y++)
            for (int x = 0; x < oldFloor[y].length; x++)
                floor[y + offset.y][x + offset.x] = oldFloor[y][x];
        return floor;
    }

    private static void adjustCreatures(DMMapModel map, Point offset) {
        // Adjust Mobs
        for (AbstractCreatureInPlay ctr : map.getCreatures())
            ctr.translate(offset);
    }

    private static void adjustItems(DMMapModel map, Point offset) {
        // Items
        for (ItemInPlay item : map.getItems())
            item.translate(offset);
    }

    private static void adjustTiles(DMMapModel map, Point offset) {
        // Adjust Tiles
        for (AutoScalingImage asi : map.accessBundle_AutoScalingImage().accessBundle()) {
            Rectangle originalFootprint = asi.getFootprint();
            Point at = new Point(originalFootprint.x + offset.x, originalFootprint.y + offset.y);
            // A new Rectangle is built at the shifted corner with the old size and set back on the
            // tile.
            Rectangle footprint = new Rectangle(at, originalFootprint.getSize());(asi).setFootprint(footprint);
        }
    }

    private static void adjustWalls(DMMapModel map, Point offset) {
        // Adjust Walls
        for (GenericMapWall wall : map.getWalls()) {
            Point from = wall.getFrom();
            // Each endpoint is moved and then passed back through its setter, so the wall holds
            // the moved point either way.
            from.translate(offset.x, offset.y);
            wall.setFrom(from);
            Point to = wall.getTo();
            to.translate(offset.x, offset.y);
            wall.setTo(to);
        }
    }

    private static void adjustFoW(DMMapModel map, Point offset) {
        // FoW
        for (Polygon poly : map.getFOWPolygons())
            poly.translateBy(offset.x, offset.y);
        // Runs after every fog polygon has been moved.
        map.resetNegativeSpace();
    }

    /**
     * Takes Point2D, and resize passes its Point, because template origins and cells are Point2D
     * values.
     */
    private static void adjustTemplates(DMMapModel map, Point2D offset) {
        // Templates
        for (MapTemplate template : map.getTemplates()) {
            Point2D at = template.getOrigin();
            at.setLocation(at.getX() + offset.getX(), at.getY() + offset.getY());
            template.setOrigin(at);
            // Template cells are in Map-Space
            for (Point2D cell : template.accessCells())
                cell.setLocation(cell.getX() + offset.getX(), cell.getY() + offset.getY());
        }
    }

    private static void adjustMarkers(DMMapModel map, Point offset) {
        // Map Markers
        for (MapMarker marker : map.accessMarkers()) {
            // Markers are moved through their separate x and y setters.
            marker.setX(marker.getX() + offset.x);
            marker.setY(marker.getY() + offset.y);
        }
    }

}
