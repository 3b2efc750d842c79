/*
 * Moves the targeted creatures off their current open map, either onto an open map the judge picks
 * or off all maps. Before a creature leaves its map, its lights are detached through the Light
 * menu's helper, and share then pushes the result.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.CreateCreatureTask;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JOptionPane;

/**
 * The Location submenu: moves the creatures to another open map, or into limbo.
 */
public class JudgeMenu_Creature_Location extends JudgeMenu_Creature_Abstract {
	private static final long serialVersionUID = 1L;

	public JudgeMenu_Creature_Location(DM dm) {
		super(dm);
	}

	@Override
	protected String declareName() {
		return "Location";
	}

	@Override
	protected Component[] buildItems() {
		return new Component[] { addTrigger(new ToMapTrigger()), addTrigger(new ToLimboTrigger()) };
	}

	private final class ToMapTrigger extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		private ToMapTrigger() {
			super("To Map...", accessDM());
			assignMaxTargetsToCeiling();
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			DM dm = accessDM();
			DMMapModel map = (DMMapModel) JOptionPane.showInputDialog(dm.accessFrame(), "Move to", "Location", JOptionPane.QUESTION_MESSAGE, null, dm.accessMaps().accessOpenMaps().toArray(), null);
			if (null == map)
				return;
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				// A free cell is sought for each creature. When the map has none left the loop
				// stops, so with three targets and two free cells the first two move and the third
				// stays where it was, and share still runs.
				Point cell = CreateCreatureTask.findFreeCell(map);
				if (null == cell)
					break;
				// The lights are attached to the old map, so they are detached before the creature
				// leaves it, and the moved creature arrives without lights.
				JudgeMenu_Creature_Light.processLightsForCreaturesAboutToBeDeleted(toList(new AbstractCreatureInPlay[] { creature }), dm);
				dm.accessMaps().removeCreature((CreatureInPlay) creature);
				map.addCreature((CreatureInPlay) creature, cell);
			}
			share();
		}
	}

	private final class ToLimboTrigger extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		private ToLimboTrigger() {
			super("To Limbo", accessDM());
			assignMaxTargetsToCeiling();
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			JudgeMenu_Creature_Light.processLightsForCreaturesAboutToBeDeleted(toList(targetedCreatures), accessDM());
			for (AbstractCreatureInPlay creature : targetedCreatures)
				accessDM().accessMaps().removeCreature((CreatureInPlay) creature);
			accessDM().accessSelectedCreatures().validate(toList(targetedCreatures));
			share();
		}
	}
}
