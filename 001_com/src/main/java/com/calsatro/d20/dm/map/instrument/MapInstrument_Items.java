/*
 * Lays library items on the map in view. setItems holds a copy of the library's selection. A mouse
 * move records the cell under the pointer so draw can mark it as a target. A left release on a
 * cell adds one new item per held template there, repaints, and sends the game and map. With no
 * items held, or where no cell is resolved, release and move behave as in the default instrument.
 */
package com.calsatro.d20.dm.map.instrument;

import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_ItemsLibrary;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The item library's instrument: a click on a cell of the map in view lays the items selected in the library there;
 * with none selected it moves creatures as the default instrument does.
 */
public class MapInstrument_Items extends MapInstrument_Default<DMMapModel> {
	private final DM _dm;
	private final Console_ItemsLibrary _console;
	/**
	 * Replaced whole by setItems rather than changed in place, so a reader sees either the old
	 * list or the new one.
	 */
	private volatile List<ItemTemplate> _items = new ArrayList<>();
	private Point _mouseAt;

	public MapInstrument_Items(DM dm, Console_ItemsLibrary console) {
		super(dm.accessMapViewNative());
		_dm = dm;
		_console = console;
	}

	/**
	 * The items the next click lays.
	 */
	public void setItems(List<ItemTemplate> items) {
		// Copies the list, so later changes to the caller's list do not change what the next click
		// lays.
		_items = new ArrayList<>(items);
	}

	@Override
	public String getName() {
		return _console.getName();
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		Point cell = resolveLocation_Cell(me, false);
		// An empty selection, or a release where no cell resolves, falls back to the default
		// behaviour of moving creatures.
		if (_items.isEmpty() || null == cell) {
			super.leftReleasedLogic(me);
			return;
		}
		DMMapModel map = accessMapView().accessMap();
		// Each template gives its own item with a fresh ID, all on the same cell; two selected
		// templates give two items stacked there.
		for (ItemTemplate item : _items)
			map.getItems().add(new ItemInPlay(_dm.generateID(), item.getName(), cell));
		accessMapView().repaint();
		_dm.sendGameAndMap(null);
	}

	@Override
	protected void mouseMovedLogic(MouseEvent me) {
		// The target cell is tracked only while items are held; with none it is cleared, so draw
		// shows no marker.
		_mouseAt = _items.isEmpty() ? null : resolveLocation_Cell(me, false);
		super.mouseMovedLogic(me);
		// Only the instrument layer is repainted, since only the marker moved.
		accessMapView().repaint_Instrument();
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		super.draw(g2, mapView);
		// The target is drawn over whatever the default instrument drew.
		if (null != _mouseAt)
			D20ImageEffects.drawTarget(g2, mapView, _mouseAt);
	}
}
