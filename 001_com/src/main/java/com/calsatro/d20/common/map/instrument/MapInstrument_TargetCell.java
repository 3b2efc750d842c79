/*
 * Turns a left press on a cell that holds a creature into a target declaration, broadcast through
 * the app. Releasing the button does nothing.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Picks targets: a left click on a creature declares it as a target; nothing moves or is selected.
 */
public class MapInstrument_TargetCell<M extends GenericMapModel> extends MapInstrument_Default<M> {
	public MapInstrument_TargetCell(GenericMapView<M> mapView) {
		super(mapView);
	}

	@Override
	public String getName() {
		return "Target";
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		// A press that resolves to no cell is ignored.
		Point cell = resolveLocation_Cell(me, false);
		if (null == cell)
			return;
		AbstractCreatureInPlay creature = accessMapView().accessMap().getCreature(cell);
		// Pressing on a cell with no creature declares nothing.
		if (null != creature)
			accessMapView().accessApp().accessBroadcaster_DeclareTarget().broadcastDeclareTarget(new Target_CreatureInPlay(creature));
	}

	/**
	 * This empty override replaces the base tool's release handling, so a release neither moves
	 * nor selects anything.
	 */
	@Override
	protected void leftReleasedLogic(MouseEvent me) {
	}
}
