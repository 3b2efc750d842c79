/*
 * Builds five triggers that change every targeted creature at once: two edit a label, one sets the
 * team and two set the visibility mask. Dialogs open on the judge's frame and start from the first
 * target's current value. A cancelled dialog changes nothing, and each finished change ends with
 * share.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JOptionPane;

/**
 * The Alter submenu: the creatures' labels, team and visibility to players.
 */
public class JudgeMenu_Creature_Alter extends JudgeMenu_Creature_Abstract {
	private static final long serialVersionUID = 1L;
	/**
	 * The team choices offered in the Team dialog, 0 to 7, boxed so the dialog can return the pick
	 * as an Object.
	 */
	private static final Byte[] TEAMS = { 0, 1, 2, 3, 4, 5, 6, 7 };

	public JudgeMenu_Creature_Alter(DM dm) {
		super(dm);
	}

	@Override
	protected String declareName() {
		return "Alter";
	}

	@Override
	protected Component[] buildItems() {
		// The two label triggers differ only in the function that picks the top or bottom label
		// out of a creature's template.
		return new Component[] { addTrigger(new LabelTrigger("Top", c -> c.getTemplate().getTopLabel())), addTrigger(new LabelTrigger("Bottom", c -> c.getTemplate().getBottomLabel())),
				addTrigger(new TeamTrigger()), addTrigger(new VisibilityTrigger("Show to Players", CreatureInPlay.VISIBLE)),
				addTrigger(new VisibilityTrigger("Hide from Players", CreatureInPlay.HIDDEN)) };
	}

	/**
	 * Edits one label of the first creature and gives every creature the result.
	 */
	private final class LabelTrigger extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		private final String _type;
		private final Function<AbstractCreatureInPlay, CreatureLabel> _label;

		private LabelTrigger(String type, Function<AbstractCreatureInPlay, CreatureLabel> label) {
			super(type + " Label...", accessDM());
			_type = type;
			_label = label;
			assignMaxTargetsToCeiling();
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// Only the first target's label seeds the dialog, so with several targets the others'
			// current labels are not shown.
			CreatureLabel.CreatureLabelWRP wrp = new CreatureLabel.CreatureLabelWRP(_type, _label.apply(targetedCreatures[0]));
			wrp.showDialog(accessDM().accessFrame());
			if (wrp.isCancelled())
				return;
			CreatureLabel result = wrp.getResult();
			// Mode and custom text are copied into each creature's own label object, and the
			// result object itself is not stored in any creature.
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				_label.apply(creature).setMode(result.getMode());
				_label.apply(creature).setCustom(result.getCustom());
			}
			share();
		}
	}

	private final class TeamTrigger extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		private TeamTrigger() {
			super("Team...", accessDM());
			assignMaxTargetsToCeiling();
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// showInputDialog returns null when the judge cancels, so team stays null and nothing
			// changes; otherwise it is one of TEAMS.
			Byte team = (Byte) JOptionPane.showInputDialog(accessDM().accessFrame(), "Team", "Alter", JOptionPane.QUESTION_MESSAGE, null, TEAMS, targetedCreatures[0].getTemplate().getTeam());
			if (null == team)
				return;
			for (AbstractCreatureInPlay creature : targetedCreatures)
				creature.getTemplate().setTeam(team);
			share();
		}
	}

	private final class VisibilityTrigger extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		private final int _mask;

		private VisibilityTrigger(String name, int mask) {
			super(name, accessDM());
			_mask = mask;
			assignMaxTargetsToCeiling();
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			for (AbstractCreatureInPlay creature : targetedCreatures)
				((CreatureInPlay) creature).setVisibilityMask(_mask);
			share();
		}
	}
}
