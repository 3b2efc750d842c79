/*
 * Keeps a list of the maps that are open and a reference to the one that is current, and can be
 * serialized with the rest of the session. Maps are registered with recognizeMapOpen and removed
 * with recognizeMapClosed, and only a registered map can be made current. The deprecated setters
 * write the fields directly and skip these checks.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.D20;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.logging.LoggingManager;

import java.io.Serializable;
import java.util.ArrayList;

public final class OpenMapMemory implements Serializable {
    private static final long serialVersionUID = -8871372123705658041L;
    /**
     * Kept in the order maps were opened; nothing stops the same map being added twice.
     */
    private ArrayList<DMMapModel> _maps;


    /**
     * Stays null until recognizeMapCurrent succeeds or reset clears it.
     */
    private DMMapModel _current;

    public OpenMapMemory() {
        this._maps = new ArrayList<>();
        this._current = null;
    }

    public boolean isEmpty() {
        return this._maps.isEmpty();
    }

    public void recognizeMapOpen(DMMapModel map) {
        LoggingManager.info(OpenMapMemory.class, "Recognized map is open: " + map);
        this._maps.add(map);
    }

    public void recognizeMapClosed(DMMapModel map) {
        // remove matches with equals and drops only the first match. _current is left as it is,
        // even when the closed map was the current one.
        if (!this._maps.remove(map))
            throw new IllegalArgumentException(map + " cannot be closed, it is not known to be open.");

        LoggingManager.info(OpenMapMemory.class, "Recognized map is closed: " + map);
    }

    public void recognizeMapCurrent(DMMapModel map) {
        LoggingManager.info(OpenMapMemory.class, "Open maps: " + ObjectLibrary.formatCollection(this._maps, ", "));

        for (DMMapModel aMap : this._maps)
            if (map == aMap) {
                this._current = map;
                LoggingManager.info(OpenMapMemory.class, "Recognized map as current: " + map);
                return;
            }

        throw new IllegalArgumentException(map + " cannot be made current, it is not known to be open.");
    }

    public DMMapModel accessCurrentMap() {
        return this._current;
    }

    /**
     * Returns the live list, so changes made by callers change this memory.
     */
    public ArrayList<DMMapModel> getMaps() {
        return _maps;
    }

    /**
     * Stamps each open map with the running D20.VERSION.
     */
    public void updateVersion() {
        for (DMMapModel map : this._maps)
            map.setVersion(D20.VERSION);
    }

    void reset() {
        this._maps.clear();
        this._current = null;
    }

    @Deprecated
    public void setMaps(ArrayList<DMMapModel> maps) {
        this._maps = maps;
    }

    @Deprecated
    public DMMapModel getCurrentMap() {
        return this._current;
    }

    @Deprecated
    public void setCurrentMap(DMMapModel map) {
        this._current = map;
    }
}
