/*
 * Gathers the menu items that creature menus share, each acting on the first of its targeted
 * creatures. Most of them ask the user through choose, which turns an empty list into a notice and
 * gives null on cancel. They then hand the pick to the app as an attack, check, spell or feature
 * decision. Small wrapper classes give the list entries readable names in the dialogs. Dice Box
 * and Chat go through demandOpenOrNew, which reuses the creature's open gump rather than stacking
 * a second one.
 */
package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.rest.HTMLGump;
import com.calsatro.d20.common.rest.OverlayGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopGump;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;


import javax.swing.JOptionPane;

/**
 * The items both creature menus have: attack, repeat attack, skill, spell, feature and dice box.
 */
public final class Menu_Creature_Common {
	private Menu_Creature_Common() {
	}

	/**
	 * @return the user's pick of the options, or null when cancelled or there are none
	 */
	@SuppressWarnings("unchecked")
	static <T> T choose(AbstractApp<?> app, String title, String question, List<T> options) {
		// An empty list would leave the dialog with nothing to offer, so the user gets a notice
		// instead and the caller gets null, as if the user had cancelled; callers handle both the
		// same way.
		if (options.isEmpty()) {
			JOptionPane.showMessageDialog(app.accessFrame(), "Nothing to choose.", title, JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		// The dialog returns one element of options.toArray() or null, so the unchecked cast
		// holds; the first option is preselected.
		return (T) JOptionPane.showInputDialog(app.accessFrame(), question, title, JOptionPane.QUESTION_MESSAGE, null, options.toArray(), options.get(0));
	}

	/**
	 * Picks one of the creature's attacks, then a creature of its map to attack.
	 */
	public static class CreatureTrigger_Attack extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		public CreatureTrigger_Attack(AbstractApp<?> app) {
			super("Attack", app);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			AbstractCreatureInPlay attacker = targetedCreatures[0];
			// The template's attacks are offered as they are, each shown by its toString, such as
			// "Bite +3".
			CreatureAttack attack = choose(accessApp(), "Attack", "Attack with", attacker.getTemplate().getAttacks());
			if (null == attack)
				return;
			// Every creature of the shown map except the attacker becomes a choice, wrapped so the
			// dialog shows its name.
			List<CreatureChoice> targets = new ArrayList<>();
			for (AbstractCreatureInPlay creature : accessApp().accessMapView().accessMap().getCreatures())
				if (creature != attacker)
					targets.add(new CreatureChoice(creature));
			CreatureChoice target = choose(accessApp(), "Attack", attacker.getName() + " attacks", targets);
			// Cancelling the second dialog drops the chosen attack, and nothing is declared.
			if (null != target)
				accessApp().declareAttack(new DeclaredCreatureAttack(attacker, attack, new Target_CreatureInPlay(target._creature)));
		}
	}

	/**
	 * A creature in a list of choices, by name.
	 */
	private static final class CreatureChoice {
		private final AbstractCreatureInPlay _creature;

		private CreatureChoice(AbstractCreatureInPlay creature) {
			_creature = creature;
		}

		@Override
		public String toString() {
			return _creature.getName();
		}
	}

	/**
	 * Makes the creature's last attack again, on the same target.
	 */
	public static class CreatureTrigger_RepeatAttack extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		public CreatureTrigger_RepeatAttack(AbstractApp<?> app) {
			super("Repeat Attack", app);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			AbstractCreatureInPlay attacker = targetedCreatures[0];
			// Looked up by the attacker's UIN; null means there is no attack to repeat.
			DeclaredCreatureAttack last = accessApp().peekLastAttack(attacker.getUIN());
			if (null == last) {
				JOptionPane.showMessageDialog(accessApp().accessFrame(), attacker.getName() + " has not attacked yet.", "Repeat Attack", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			Target_Abstract target = last.getTarget();
			// A creature target is looked up again by its UIN, so the new attack aims at whatever
			// accessCreature gives for that UIN now, not at the object held in the old
			// declaration.
			if (target instanceof Target_CreatureInPlay)
				target = new Target_CreatureInPlay(accessApp().accessCreature(((Target_CreatureInPlay) target).getUIN()));
			DeclaredCreatureAttack again = new DeclaredCreatureAttack(attacker, last.getAttack(), target);
			// Flanking is the only option there is, and it is carried over; the player mark is
			// not, so the repeated attack is unmarked.
			again.getOptions().setFlank(last.getOptions().isFlank());
			accessApp().declareAttack(again);
		}
	}

	/**
	 * Rolls one of the creature's skills.
	 */
	public static class CreatureTrigger_Skill extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		public CreatureTrigger_Skill(AbstractApp<?> app) {
			super("Skill", app);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			AbstractCreatureInPlay creature = targetedCreatures[0];
			List<GenericSkill> skills = new ArrayList<>();
			// Each skill's name and modifier become an anonymous GenericSkill whose toString shows
			// a signed modifier, such as "Spot +4" or "Swim -1".
			for (Map.Entry<String, Integer> skill : creature.getTemplate().getSkills().entrySet())
				skills.add(new GenericSkill(skill.getKey(), skill.getValue()) {
					private static final long serialVersionUID = 1L;

					@Override
					public String toString() {
						return getName() + " " + (getModifier() < 0 ? "" : "+") + getModifier();
					}
				});
			GenericSkill skill = choose(accessApp(), "Skill", creature.getName() + " rolls", skills);
			// A plain GenericSkill with the same name and modifier is passed on, not the one made
			// for display.
			if (null != skill)
				accessApp().recognizeCheck(creature, new GenericSkill(skill.getName(), skill.getModifier()));
		}
	}

	/**
	 * Casts a spell of a level the creature has spells left at.
	 */
	public static class CreatureTrigger_Spell extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		public CreatureTrigger_Spell(AbstractApp<?> app) {
			super("Spell", app);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			AbstractCreatureInPlay creature = targetedCreatures[0];
			List<Integer> levels = new ArrayList<>();
			// A level from 0 to 9 is offered only when the first entry of getSpells for it is
			// above zero; a creature with no such level gets the "Nothing to choose." notice.
			for (int level = 0; level <= 9; level++)
				if (creature.getTemplate().getSpells(level)[0] > 0)
					levels.add(level);
			Integer level = choose(accessApp(), "Spell", creature.getName() + " casts a spell of level", levels);
			if (null == level)
				return;
			// Only the level is passed on; no particular spell is chosen here.
			accessApp().recognizeSpellBeingCast(creature, new SpellBeingCast(level));
		}
	}

	/**
	 * Uses a feature of a pool of one of the creature's traits or items: its "Apply" decision opens.
	 */
	public static class CreatureTrigger_ChooseFeature extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		public CreatureTrigger_ChooseFeature(AbstractApp<?> app) {
			super("Choose Feature", app);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			AbstractCreatureInPlay creature = targetedCreatures[0];
			List<FeatureChoice> features = new ArrayList<>();
			// Traits come first and items after, so the dialog lists trait features before item
			// features.
			for (FeatureTrigger trait : creature.getTemplate().getTraits().values())
				FeatureChoice.addAll(features, trait);
			for (ItemTemplate item : creature.getTemplate().getItems().accessItems())
				FeatureChoice.addAll(features, item);
			FeatureChoice feature = choose(accessApp(), "Choose Feature", creature.getName() + " uses", features);
			if (null == feature)
				return;
			// The chosen feature is passed along with the trigger and the pool it was found in.
			accessApp().accessFeatureBehaviorManager().demandApplyFeatureDecision(creature, feature._feature, feature._trigger, feature._pool);
		}
	}

	/**
	 * A feature found in one pool of a trait's or an item's trigger, shown as "trigger: feature".
	 */
	private static final class FeatureChoice {
		private final FeatureTrigger _trigger;
		private final Pool _pool;
		private final Feature _feature;

		private FeatureChoice(FeatureTrigger trigger, Pool pool, Feature feature) {
			_trigger = trigger;
			_pool = pool;
			_feature = feature;
		}

		/**
		 * One choice for each feature of each pool of the trigger, but for the "On Equip" pools,
		 * whose features Equip and Unequip put on and take off.
		 */
		private static void addAll(List<FeatureChoice> choices, FeatureTrigger trigger) {
			// A trigger with several pools gives entries from each of them, so a feature that sits
			// in two pools appears twice.
			for (Pool pool : trigger.getPools())
				if (PoolUsageTypes.ON_EQUIP != pool.getUsageType())
					for (Feature feature : pool.getFeatures())
						choices.add(new FeatureChoice(trigger, pool, feature));
		}

		@Override
		public String toString() {
			// The trigger's name comes before the feature's, so features with the same name from
			// different triggers can be told apart.
			return _trigger.getName() + ": " + _feature.getFeatureName();
		}
	}

	/**
	 * Brings the gump the strategy finds to the front, or shows a new one.
	 */
	private static void demandOpenOrNew(AbstractApp<?> app, GumpRetrieverStrategy fido, Supplier<TabletopGump> fresh) {
		// Null means the strategy found no open gump; only then is the supplier called, so a new
		// gump is built only when one is needed.
		TabletopGump open = app.accessTabletop().retrieveGump(fido);
		app.accessTabletop().demandGump(null != open ? open : fresh.get());
	}

	/**
	 * Opens the dice page of the "customRollURL" preference over the tabletop, reusing the
	 * creature's open one.
	 */
	public static class CreatureTrigger_DiceBox extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		public CreatureTrigger_DiceBox(AbstractApp<?> app) {
			super("Dice Box", app);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			AbstractCreatureInPlay ctr = targetedCreatures[0];
			// The finder is built from the creature, and the lambda builds an overlay for it only
			// when no open one is found.
			demandOpenOrNew(accessApp(), new OverlayGump.Fido(ctr), () -> new OverlayGump(accessApp(), ctr));
		}
	}

	/**
	 * Opens the creature's chat page, reusing its open one.
	 */
	public static class CreatureTrigger_Chat extends CreatureTrigger_Abstract {
		private static final long serialVersionUID = 1L;

		public CreatureTrigger_Chat(AbstractApp<?> app) {
			super("Chat", app);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			AbstractCreatureInPlay ctr = targetedCreatures[0];
			// As with Dice Box, the finder is built from the creature, so a chat gump that is
			// already open is brought forward rather than a new one being made.
			demandOpenOrNew(accessApp(), new HTMLGump.Fido(ctr), () -> new HTMLGump(accessApp(), ctr));
		}
	}
}
