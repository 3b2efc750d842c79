package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.dm.DM;

/**
 * The judge's map view: each map keeps its own zoom and focus.
 */
public final class DMMapView extends GenericMapView<DMMapModel> {
	private static final long serialVersionUID = 1L;

	public DMMapView(DM dm) {
		super(dm);
	}

	@Override
	public GenericMapViewState accessState() {
		return hasMap() ? accessMap().getViewState() : super.accessState();
	}
}
