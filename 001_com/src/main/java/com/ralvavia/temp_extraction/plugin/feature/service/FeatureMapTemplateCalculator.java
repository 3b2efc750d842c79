package com.ralvavia.temp_extraction.plugin.feature.service;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds what a map template covers.
 */
public final class FeatureMapTemplateCalculator {
	private FeatureMapTemplateCalculator() {
	}

	/**
	 * @return the creatures on the map in view that stand on at least one of the template's cells
	 */
	public static List<AbstractCreatureInPlay> findTargetedCreaturesUnderTemplate(MapTemplate template, AbstractApp<?> app) {
		List<AbstractCreatureInPlay> beneath = new ArrayList<>();
		for (AbstractCreatureInPlay creature : app.accessMapView().accessMap().getCreatures()) {
			Rectangle footprint = creature.getFootprint();
			for (Point2D cell : template.accessCells())
				if (footprint.contains(cell.getX(), cell.getY())) {
					beneath.add(creature);
					break;
				}
		}
		return beneath;
	}
}
