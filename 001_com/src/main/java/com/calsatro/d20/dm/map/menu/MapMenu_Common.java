/*
 * Builds a right-click popup menu for a map point: the constructor stores the app, the clicked
 * pixel and its cell, then calls the subclass's build(). A subclass normally calls
 * detectUnderClick() first, which finds the marker at the pixel and the template covering the
 * cell, and then buildInstrumentMenu(), which adds one submenu for each one found. Because build()
 * runs inside this constructor, any subclass field it assigns must have no initializer, or that
 * initializer would overwrite the value afterwards.
 */
package com.calsatro.d20.dm.map.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.instrument.MapInstrument_MapMarker;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_MapMarker;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_MapTemplate;

import java.awt.Point;
import java.util.List;

import javax.swing.JPopupMenu;

public abstract class MapMenu_Common {
	protected JPopupMenu menu;
	protected Point point;
	protected Point cell;

	protected MapMarker markerUnderClick;
	protected MapTemplate templateUnderClick;

	public MapMenu_Common(Point point, AbstractApp abstractApp) {
		super();
		_abstractApp = abstractApp;
		this.point = point;
		// The cell may be null; MapMenu_DM skips its cell-based lookups when it is.
		this.cell = abstractApp.accessMapView().getCellCoord(point, false);
		build();
	}

	public Point getPoint() {
		return point;
	}

	/**
	 * Changing the point after construction does not rebuild the menu or re-detect what lies under
	 * it.
	 */
	public void setPoint(Point point) {
		this.point = point;
	}

	protected AbstractApp accessApp() {
		return _abstractApp;
	}

	protected abstract void build();

	protected void detectUnderClick() {
		this.markerUnderClick = establishMarker();
		this.templateUnderClick = establishTemplate();
	}

	protected MapTemplate establishTemplate() {
		return MapInstrument_Template.findTemplateInCells(this.cell, this._abstractApp.accessMapView());
	}

	protected void buildInstrumentMenu() {
		if (this.markerUnderClick != null)
			this.menu.add(new SubMenu_MapMarker(accessApp(), this.point, this.markerUnderClick).getMenu());

		if (this.templateUnderClick != null)
			this.menu.add(new SubMenu_MapTemplate(accessApp(), this.point, this.templateUnderClick).getMenu());
	}

	/**
	 * Returns the first marker found at the pixel, or null when the list is empty.
	 */
	private MapMarker establishMarker() {
		List<MapMarker> markers = MapInstrument_MapMarker.findMarker(accessApp().accessMapView(), this.point);
		for (MapMarker marker : markers)
			return marker;

		return null;
	}

	public JPopupMenu getMenu() {
		return this.menu;
	}

	// ATTRIBUTES

	private AbstractApp _abstractApp;
}
