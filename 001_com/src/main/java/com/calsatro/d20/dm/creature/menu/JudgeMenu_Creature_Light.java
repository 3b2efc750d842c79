/*
 * Attaches a new light to each targeted creature on an open map, or takes all lights off
 * creatures. The static helper does the removal, and the Location menu also calls it before moving
 * creatures. Shadows are recomputed once after each batch, and then the change is shared.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The Light submenu: a creature carries a light that follows it, or drops the lights it carries.
 */
public class JudgeMenu_Creature_Light extends JudgeMenu_Creature_Abstract {
	private static final long serialVersionUID = 1L;

	public JudgeMenu_Creature_Light(DM dm) {
		super(dm);
	}

	@Override
	protected String declareName() {
		return "Light";
	}

	@Override
	protected Component[] buildItems() {
		return new Component[] { addTrigger(new AttachTrigger()), addTrigger(new DetachTrigger()) };
	}

	/**
	 * Takes the lights the creatures carry off their maps, before the creatures go.
	 */
	public static void processLightsForCreaturesAboutToBeDeleted(List<AbstractCreatureInPlay> creatures, DM dm) {
		for (AbstractCreatureInPlay creature : creatures)
			detachLights(creature, dm);
		// One shadow pass runs after every creature is done, not one per creature.
		dm.accessMapViewNative().computeShadows();
	}

	private static void detachLights(AbstractCreatureInPlay creature, DM dm) {
		// This is null when the creature's map is not open; the lights are then still dropped from
		// its lists, just not detached from a map.
		DMMapModel map = dm.accessMaps().getMapByUIN(creature.getMapUIN());
		for (Light light : new ArrayList<>(creature.getLights())) {
			if (null != map)
				light.detach(map);
			creature.getTethers().remove(light);
		}
		creature.getLights().clear();
	}

	private final class AttachTrigger extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		private AttachTrigger() {
			super("Attach Light", accessDM());
			assignMaxTargetsToCeiling();
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// Creatures whose map is not open get no light and are skipped.
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				DMMapModel map = accessDM().accessMaps().getMapByUIN(creature.getMapUIN());
				if (null == map)
					continue;
				Light light = new Light();
				light.setName(creature.getName());
				// Places the light at the creature's position before it joins the map. It is added
				// to the tethers as well as the lights, and the detach helper removes it from
				// both.
				light.recognizeMobMoved(creature);
				light.attach(map);
				creature.getLights().add(light);
				creature.getTethers().add(light);
			}
			accessDM().accessMapViewNative().computeShadows();
			share();
		}
	}

	private final class DetachTrigger extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		private DetachTrigger() {
			super("Detach Lights", accessDM());
			assignMaxTargetsToCeiling();
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			processLightsForCreaturesAboutToBeDeleted(toList(targetedCreatures), accessDM());
			share();
		}
	}
}
