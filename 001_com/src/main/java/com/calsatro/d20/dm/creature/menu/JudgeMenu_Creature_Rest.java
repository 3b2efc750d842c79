/*
 * Builds the judge's "Rest" menu, with one trigger for each kind of recovery: hit points, spells,
 * each feature usage type, each extra pool name taken from the rules, death saves, and all of them
 * at once. Every trigger shares the CreatureTrigger_Rest loop. That loop applies the trigger's own
 * restCreature step to each selected creature and logs a rest entry for each one. It then shows
 * one system message, notifies the game of the population change and broadcasts the game a single
 * time. The extra pool names are read when the menu is built, and if that lookup throws, only the
 * fixed items appear.
 */
package com.calsatro.d20.dm.creature.menu;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class JudgeMenu_Creature_Rest extends JudgeMenu_Creature_Abstract{
	public JudgeMenu_Creature_Rest(DM app) {
		super(app);
	}

	@Override
	protected String declareName() {
		return "Rest";
	}

	@Override
	protected Component[] buildItems() {
		String[] namedPools;
		try {
			// The cast expects the rules field to hold a String array. Any exception, whether from
			// a missing field or a failed cast, falls back to an empty array so the menu still
			// builds.
			namedPools = (String[]) Rules.getInstance().getFieldValue("Rules.CustomTraits.POOLS");
		} catch(Exception e) {namedPools = new String[0];}
		ArrayList<Component> component = new ArrayList<Component>();
		// Items appear in the order they are added, so named pools come after the fixed usage
		// types and before Death Save and All.
		component.add(addTrigger(new CreatureTrigger_RestSpells()));
		component.add(addTrigger(new CreatureTrigger_RestHP()));
		component.add(addTrigger(new CreatureTrigger_RestFeature("Per Day")));
		component.add(addTrigger(new CreatureTrigger_RestFeature("Per Init")));
		component.add(addTrigger(new CreatureTrigger_RestFeature("Charge")));
		component.add(addTrigger(new CreatureTrigger_RestFeature("Recharge")));
		component.add(addTrigger(new CreatureTrigger_RestFeature("Spell Pool")));
		// Each extra name becomes a RestFeature trigger. A name that is not a PoolUsageTypes
		// constant keeps its raw text as the label.
		Arrays.asList(namedPools).forEach(p -> component.add(addTrigger(new CreatureTrigger_RestFeature(p))));
		component.add(addTrigger(new CreatureTrigger_RestSave("Death Save")));
		component.add(addTrigger(new CreatureTrigger_RestAll()));
		return component.toArray(new Component[component.size()]);
	}

	/**
	 * Subclasses supply only restCreature; the shared trigger loop handles the logging, the
	 * message and the broadcast.
	 */
	private abstract class CreatureTrigger_Rest extends CreatureTrigger_Abstract {
		protected CreatureTrigger_Rest(String name) {
			super(name, -1, JudgeMenu_Creature_Rest.this.accessDM());
			assignMaxTargetsToCeiling();
		}

		protected abstract void restCreature(CreatureInPlay creature);

		@Override
		protected void trigger(AbstractCreatureInPlay[] sourceCreatures) {
			DM dm = JudgeMenu_Creature_Rest.this.accessDM();
			for (int i = 0; i < sourceCreatures.length; i++) {
				// The cast expects every source to be the judge-side CreatureInPlay; any other
				// type throws and stops the loop after the earlier creatures have already been
				// rested.
				CreatureInPlay creature = (CreatureInPlay) sourceCreatures[i];
				restCreature(creature);

				dm.addToGameLog(GameLogTokenFactory.Creature.rests(creature));
			}

			// These three steps run once after the loop, so resting several creatures sends one
			// message and one broadcast.
			dm.displaySystemMessage("Selected Creature(s) have rested.");
			dm.accessGameNative().notifyPopulationChanged();
			dm.broadcastGame();
		}
	}

	private class CreatureTrigger_RestHP extends CreatureTrigger_Rest {
		private CreatureTrigger_RestHP() {
			super("Hit Points");
		}

		@Override
		protected void restCreature(CreatureInPlay creature) {
			// Current HP is set to the template's maximum.
			creature.getTemplate().setHP(creature.getTemplate().getHPMax());
		}
	}

	private class CreatureTrigger_RestSpells extends CreatureTrigger_Rest {
		private CreatureTrigger_RestSpells() {
			super("Spells");
		}

		@Override
		protected void restCreature(CreatureInPlay creature) {
			creature.getTemplate().restSpells();
		}
	}

	private class CreatureTrigger_RestSpecial extends CreatureTrigger_Rest {
		private final byte _type;

		private CreatureTrigger_RestSpecial(byte type) {
			// The byte indexes SpecialAbility.Uses.NAMES directly for the label, and it is widened
			// to short for reset.
			super(SpecialAbility.Uses.NAMES[type]);

			_type = type;
		}

		@Override
		protected void restCreature(CreatureInPlay creature) {
			creature.getTemplate().getSpecialAbilities().reset((short) _type);
		}
	}

	public class CreatureTrigger_RestSave extends CreatureTrigger_Rest {
		protected CreatureTrigger_RestSave(String name) {
			super(name);
		}

		@Override
		protected void restCreature(CreatureInPlay creature) {
			creature.getTemplate().resetDeathSaves();
		}
	}

	public class CreatureTrigger_RestFeature extends CreatureTrigger_Rest {
		private final String _type;
		private final byte _sType;

		protected CreatureTrigger_RestFeature(String type) {
			// The label is the enum's display name when the type matches a PoolUsageTypes
			// constant, and the raw string otherwise.
			super(PoolUsageTypes.getEnum(type) == null ? type : PoolUsageTypes.getEnum(type).getName());

			_type = type;
			// indexOf returns -1 when the type is not in SpecialAbility.Uses.NAMES, for example a
			// custom pool name. The byte then stays -1 and reaches reset as -1.
			_sType = (byte) Arrays.asList(SpecialAbility.Uses.NAMES).indexOf(type);
		}

		@Override
		protected void restCreature(CreatureInPlay creature) {
			// This resets special abilities of the matching type first, and only then refills
			// feature pools.
			creature.getTemplate().getSpecialAbilities().reset((short) _sType);
			Map<String, GenericTrait> traits = creature.getTemplate().getTraits();
			ArrayList<ItemTemplate> items = creature.getTemplate().getItems().accessItems();
			List<FeatureTrigger> allTriggers = new ArrayList<>();
			// Items and traits are merged into one FeatureTrigger list so that both passes below
			// cover both sources.
			allTriggers.addAll(items);
			allTriggers.addAll(new ArrayList(traits.values()));
			// Refill every pool whose usage type matches this rest type
			for (FeatureTrigger trigger : allTriggers) {
				for (Pool pool : trigger.getPools()) {
					// The comparison is by identity against the constant looked up from the stored
					// type string.
					if (pool.getUsageType() == PoolUsageTypes.getEnum(_type)) {
						pool.setRemainingCharges(pool.getTotalCharges());
					}
				}
			}
			// Named pools: refill the first pool of the feature carrying this name
			for (FeatureTrigger trigger : allTriggers) {
				// Names are matched without regard to case.
				if (trigger.getName().equalsIgnoreCase(_type) && !trigger.getPools().isEmpty()) {
					// A feature whose name matches but has no pools is skipped. Only its first
					// pool is refilled.
					trigger.getPools().get(0).setRemainingCharges(trigger.getPools().get(0).getTotalCharges());
				}
			}
		}
	}

	/**
	 * Refills feature pools and then resets hit points, every special ability type, spells and
	 * death saves.
	 */
	private class CreatureTrigger_RestAll extends CreatureTrigger_Rest {
		CreatureTrigger_RestFeature rest;
		private CreatureTrigger_RestAll() {
			super("All");
		}

		@Override
		protected void restCreature(CreatureInPlay creature) {
			Map<String, GenericTrait> traits = creature.getTemplate().getTraits();
			ArrayList<ItemTemplate> items = creature.getTemplate().getItems().accessItems();
			List<FeatureTrigger> allTriggers = new ArrayList<>();
			allTriggers.addAll(items);
			allTriggers.addAll(new ArrayList(traits.values()));
			String[] usage;
			try {
				// If reading the usage names from the rules throws, the fixed list of six names
				// below is used.
				usage = (String[]) Rules.getInstance().getFieldValue("Rules.Usage.NAMES");
			} catch (Exception e) {usage = new String[]{"At Will", "Per Day", "Per Init", "Charge", "Recharge", "Spell Pool"};}
			for (FeatureTrigger trigger : allTriggers) {
				for (Pool pool : trigger.getPools()) {
					// A pool whose usage type is named "named pool" (in any case) is always
					// refilled and skips the usage-name loop.
					if(pool.getUsageType().getName().equalsIgnoreCase("named pool")) {
						pool.setRemainingCharges(pool.getTotalCharges());
						continue;
					}
					// For each usage name, a pool whose type matches it is refilled. For each name
					// that does not match, the trigger's first pool is refilled instead.
					for (String useType : usage) {
						if (pool.getUsageType() == PoolUsageTypes.getEnum(useType)) {
							pool.setRemainingCharges(pool.getTotalCharges());
						} else if(!trigger.getPools().isEmpty()) {
							trigger.getPools().get(0).setRemainingCharges(trigger.getPools().get(0).getTotalCharges());
						}
					}
				}
			}
			CreatureTemplate template = creature.getTemplate();
			template.setHP(template.getHPMax());
			// resetAll covers every special ability type, unlike RestFeature, which resets only
			// its own index.
			template.getSpecialAbilities().resetAll();
			template.restSpells();
			template.resetDeathSaves();
		}
	}
}
