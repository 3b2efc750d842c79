/*
 * Runs features straight through an EffectHandlerLauncher or the judge's feature manager against
 * creatures in a hosted game. Each test then checks hit points, saves, statuses, pools, attacks,
 * map templates and the game log. Helpers build effects with fixed amounts and wrap them in a
 * FeatureBehaviorInProgress for a feature named Blast, and run assigns the targets to every effect
 * before calculating and executing. Tests that need a lasting feature, a template on the map or a
 * child feature call the manager's calculate and executeFeature instead. Some of these then step
 * rounds, drag creatures or click through the decision window. The assertions count a fresh
 * creature's hit points as 20.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateCount;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.handler.EffectHandlerLauncher;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A feature run through its effect handlers on the judge's creatures: saves, attacks, resistance,
 * damage, temporary hit points, scripts and pools change the creatures and the log as the rules say.
 */
class FeatureEffectsTest {
	/**
	 * Save indices passed as bytes both to the rules' save naming and to rollSave.
	 */
	private static final byte REF = 1, WILL = 2;

	/**
	 * Builds an effect with action type "None" and a fixed amount. Group and target pick what
	 * changes, as "HP"/"HP" or "HP"/"Temp HP", type names the damage type such as "Fire", and save
	 * names the roll that governs the effect.
	 */
	private static FeatureEffect effect(int id, String group, String target, String type, int amount, FeatureEffectUseSave save) {
		FeatureEffect effect = new FeatureEffect();
		effect.setProcessingId(id);
		effect.setModifyGroup(group);
		effect.setModifyTarget(target);
		effect.setModifyType(type);
		effect.setActionType("None");
		effect.setActionValue(new ValueOrExpression(amount));
		effect.setUseSave(save);
		return effect;
	}

	/**
	 * Every use wraps the effects in a fresh behaviour for the feature Blast with the given usage,
	 * so effects share that usage's saves, attack and duration.
	 */
	private static FeatureBehaviorInProgress use(CreatureInPlay caster, FeatureUsage usage, FeatureEffect... effects) {
		FeatureBehavior behavior = new FeatureBehavior();
		behavior.setFeature(new Feature("Blast"));
		behavior.setFeatureUsage(usage);
		behavior.getFeatureEffects().addAll(Arrays.asList(effects));
		return new FeatureBehaviorInProgress(caster, "Blast", "casts", behavior, "judge");
	}

	/**
	 * Targets are set on each effect's progress rather than on the feature, so every effect hits
	 * all the given creatures. calculate runs before execute, which applies what was calculated.
	 */
	private static void run(DM dm, FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay... targets) {
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses())
			effect.assignTargets(Arrays.asList(targets));
		EffectHandlerLauncher launcher = new EffectHandlerLauncher(dm);
		launcher.calculate(inProgress);
		launcher.execute(inProgress, true);
	}

	/**
	 * The save's name in the game system in force, such as "Ref".
	 */
	private static String saveName(byte save) {
		return (String) Rules.getInstance().invokeMethod("Rules.Save.getName", save);
	}

	/**
	 * Sets the Ref and Will bonuses under the names the rules give. The tests use +100 or -100 to
	 * make a save all but certain to pass or fail.
	 */
	private static CreatureInPlay creature(DM dm, String name, int ref, int will) throws InterruptedException {
		CreatureInPlay creature = CreatureSheetTest.create(dm, name, true);
		creature.getTemplate().setSaveBonus(saveName(REF), ref);
		creature.getTemplate().setSaveBonus(saveName(WILL), will);
		return creature;
	}

	/**
	 * The primary Ref save at DC 15 governs 10 fire, and the secondary Will save at DC 12, which
	 * negates, governs 4. The failer loses 10 + 4 and ends at 6. Improved evasion halves the fire
	 * on a failed save, giving 20 - 5 - 4 = 11. Where a natural roll could still go either way,
	 * the expected damage reads the recorded outcome from saved.
	 */
	@Test
	void aFireballHalvesOnASavedReflexSaveEvasionTakesNoneImprovedEvasionHalfOnAFailAndTheSecondarySaveNegates() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Wizard", 0, 0);
		CreatureInPlay reflexSaver = creature(dm, "Goblin", 100, -100);
		CreatureInPlay willSaver = creature(dm, "Cleric", -100, 100);
		CreatureInPlay failer = creature(dm, "Kobold", -100, -100);
		CreatureInPlay evader = creature(dm, "Rogue", 100, -100);
		evader.getTemplate().getTraits().put("Evasion", new GenericTrait());
		CreatureInPlay improved = creature(dm, "Monk", -100, -100);
		improved.getTemplate().getTraits().put("Improved Evasion", new GenericTrait());

		FeatureUsage usage = new FeatureUsage();
		usage.getPrimarySave().getSaveDC().setValueOrExpression(15);
		usage.getPrimarySave().setSaveType(REF);
		usage.getSecondarySave().getSaveDC().setValueOrExpression(12);
		usage.getSecondarySave().setSaveType(WILL);
		usage.getSecondarySave().setSaveResult("negates");
		FeatureBehaviorInProgress fireball = use(caster, usage, effect(1, "HP", "HP", "Fire", 10, FeatureEffectUseSave.Primary),
				effect(2, "HP", "HP", "None", 4, FeatureEffectUseSave.Secondary));
		run(dm, fireball, reflexSaver, willSaver, failer, evader, improved);

		assertEquals(20 - 10 - 4, failer.getTemplate().getHP());
		assertEquals(20 - 5 - 4, improved.getTemplate().getHP(), "improved evasion halves a failed save");
		// A natural 1 fails even with +100.
		assertEquals(20 - (saved(fireball, reflexSaver, true) ? 5 : 10) - 4, reflexSaver.getTemplate().getHP());
		assertEquals(20 - 10 - (saved(fireball, willSaver, false) ? 0 : 4), willSaver.getTemplate().getHP(), "a saved secondary save negates");
		assertEquals(20 - (saved(fireball, evader, true) ? 0 : 10) - 4, evader.getTemplate().getHP(), "evasion takes none on a save");
		await("the primary save", () -> Gui.logged(dm, " rolls " + saveName(REF) + " save against DC 15: "));
		await("the secondary save", () -> Gui.logged(dm, " rolls " + saveName(WILL) + " save against DC 12: "));
	}

	private static boolean saved(FeatureBehaviorInProgress inProgress, CreatureInPlay creature, boolean primary) {
		// Looks up the target's impact record by its UIN, filled in by the run, and returns the
		// outcome of the chosen save for this round.
		CreaturesFeatureImpactData impact = inProgress.getImpactDataMap().get(creature.getUIN());
		return primary ? impact.isPrimarySaveResultOnRound() : impact.isSecondarySaveResultOnRound();
	}

	/**
	 * The custom defences are named Mind, Body and Soul, so index 1 is Body, set to 17. Attacking
	 * AC, Touch, Flat and Body in turn, only Touch 15 and Flat 14 cost 3 each, so the running
	 * total goes 20, 17, 14, 14. Each defence is logged with its value.
	 */
	@Test
	void anAttackHitsOnATieAgainstACTouchFlatOrACustomDefenceAndAMissNegates() throws Exception {
		DM dm = CreatureMenuTest.host();
		dm.accessGame().setCustomDefense(new String[] { "Mind", "Body", "Soul" });
		CreatureInPlay caster = creature(dm, "Archer", 0, 0);
		CreatureInPlay target = creature(dm, "Ogre", 0, 0);
		target.getTemplate().setAC(16);
		target.getTemplate().setACTouch(15);
		target.getTemplate().setACFlat(14);
		target.getTemplate().getCustomDefense()[1] = 17;

		int hp = 20;
		for (String defence : new String[] { "AC", "Touch", "Flat", "Body" }) {
			FeatureUsage usage = new FeatureUsage();
			usage.setAttackDataHolder(new AttackDataHolder());
			usage.getAttackDataHolder().getAttackBonus().setValueOrExpression(15);
			usage.getAttackDataHolder().setThrowType(defence);
			run(dm, use(caster, usage, effect(1, "HP", "HP", "None", 3, FeatureEffectUseSave.Attack)), target);
			hp -= "AC".equals(defence) || "Body".equals(defence) ? 0 : 3;
			assertEquals(hp, target.getTemplate().getHP(), defence);
		}
		await(" [AC: 16 ].", () -> Gui.logged(dm, " [AC: 16 ]."));
		await(" [Touch: 15 ].", () -> Gui.logged(dm, " [Touch: 15 ]."));
		await(" [Body: 17 ].", () -> Gui.logged(dm, " [Body: 17 ]."));
	}

	/**
	 * Against 10 fire, resistance 5 leaves 5 damage and 15 hit points. Vulnerability takes 15 and
	 * leaves 5, and immunity takes none. A heal of 12 then lifts the vulnerable one from 5 to 17
	 * and caps the resistant one's 27 at 20.
	 */
	@Test
	void resistanceVulnerabilityAndImmunityChangeTheDamageAndHealingRaisesHitPoints() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Mage", 0, 0);
		CreatureInPlay resistant = creature(dm, "Salamander", 0, 0);
		resistant.getTemplate().getER().accessResistance("Fire").setResistance(5);
		CreatureInPlay vulnerable = creature(dm, "Frost Giant", 0, 0);
		vulnerable.getTemplate().getER().accessResistance("Fire").setVulnerability(true);
		CreatureInPlay immune = creature(dm, "Efreet", 0, 0);
		immune.getTemplate().getER().accessResistance("Fire").setImmunity(true);
		run(dm, use(caster, new FeatureUsage(), effect(1, "HP", "HP", "Fire", 10, FeatureEffectUseSave.None)), resistant, vulnerable, immune);
		assertEquals(15, resistant.getTemplate().getHP());
		assertEquals(5, vulnerable.getTemplate().getHP());
		assertEquals(20, immune.getTemplate().getHP());

		FeatureEffect cure = effect(1, "HP", "HP", "None", 12, FeatureEffectUseSave.None);
		cure.setHealing(true);
		run(dm, use(caster, new FeatureUsage(), cure), vulnerable, resistant);
		assertEquals(17, vulnerable.getTemplate().getHP());
		assertEquals(20, resistant.getTemplate().getHP(), "healing stops at the maximum");
	}

	/**
	 * Aid gives 8 temporary hit points and fast healing 2, which also marks the fighter as
	 * regenerating. A later 5 damage comes off the temporary points, 8 to 3, leaving HP at 20, and
	 * cancelling Aid clears all three.
	 */
	@Test
	void temporaryHitPointsTakeDamageFirstAndFastHealingIsSetUntilTheFeatureIsCancelled() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay cleric = creature(dm, "Cleric", 0, 0);
		CreatureInPlay fighter = creature(dm, "Fighter", 0, 0);
		FeatureEffect temp = effect(1, "HP", "Temp HP", "None", 8, FeatureEffectUseSave.None);
		temp.setHealing(true);
		FeatureEffect fast = effect(2, "HP", "Fast Healing", "None", 2, FeatureEffectUseSave.None);
		fast.setHealing(true);
		FeatureBehaviorInProgress aid = use(cleric, new FeatureUsage(), temp, fast);
		run(dm, aid, fighter);
		assertEquals(8, fighter.getTemplate().getHPTemp());
		assertEquals(2, fighter.getTemplate().getFastHeal());
		assertTrue(fighter.getTemplate().isRegenerates());

		run(dm, use(cleric, new FeatureUsage(), effect(1, "HP", "HP", "None", 5, FeatureEffectUseSave.None)), fighter);
		assertEquals(3, fighter.getTemplate().getHPTemp());
		assertEquals(20, fighter.getTemplate().getHP());

		new EffectHandlerLauncher(dm).runCancel(fighter, aid);
		assertEquals(0, fighter.getTemplate().getHPTemp());
		assertEquals(0, fighter.getTemplate().getFastHeal());
		assertFalse(fighter.getTemplate().isRegenerates());
	}

	@Test
	void anEffectScriptRunsOnEachTargetWithTheFeatureBound() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Witch", 0, 0);
		CreatureInPlay target = creature(dm, "Toad", 0, 0);
		FeatureEffect curse = effect(1, "Inert", "None", "None", 0, FeatureEffectUseSave.None);
		Script script = new Script();
		script.setName("curse");
		script.setScript("function curse() { target.setHP(target.getHP() - feature.getName().length()); }");
		curse.setScript(script);
		run(dm, use(caster, new FeatureUsage(), curse), target);
		assertEquals(20 - "Blast".length(), target.getTemplate().getHP());
	}

	/**
	 * A per-day pool of 3 where Blast costs 2 is left at 1 after one use. The consumable charge
	 * pool of 1 lists no cost for Blast yet still drops to 0. Running it out removes the whole
	 * Potion trait, while the Spells trait stays.
	 */
	@Test
	void aUseTakesItsCostFromThePoolAndAnExhaustedConsumableIsUsedUp() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Sorcerer", 0, 0);
		GenericTrait spells = new GenericTrait();
		Pool pool = new Pool(PoolUsageTypes.PER_DAY, 3);
		pool.getCosts().put(new Feature("Blast"), 2);
		spells.getPools().add(pool);
		caster.getTemplate().getTraits().put("Spells", spells);
		GenericTrait potion = new GenericTrait();
		Pool dose = new Pool(PoolUsageTypes.CHARGE, 1);
		dose.setConsumable(true);
		potion.getPools().add(dose);
		caster.getTemplate().getTraits().put("Potion", potion);

		FeatureBehaviorInProgress blast = use(caster, new FeatureUsage(), effect(1, "Inert", "None", "None", 0, FeatureEffectUseSave.None));
		blast.setSourcePool(pool);
		run(dm, blast, caster);
		assertEquals(1, pool.getRemainingCharges());

		FeatureBehaviorInProgress drink = use(caster, new FeatureUsage(), effect(1, "Inert", "None", "None", 0, FeatureEffectUseSave.None));
		drink.setSourcePool(dose);
		run(dm, drink, caster);
		assertEquals(0, dose.getRemainingCharges());
		assertFalse(caster.getTemplate().getTraits().containsKey("Potion"));
		assertTrue(caster.getTemplate().getTraits().containsKey("Spells"));
	}

	/**
	 * Ward lasts 2 rounds on a fighter at 10 HP. It gives 8 temporary points now and holds a
	 * 3-point heal for OnCancel. A zone template placed on the map is linked to the feature.
	 */
	@Test
	void eachRoundTakesARoundOffAFeatureInEffectAndOneRunOutIsCancelledWithItsOnCancelEffects() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay cleric = creature(dm, "Priest", 0, 0);
		CreatureInPlay fighter = creature(dm, "Paladin", 0, 0);
		fighter.getTemplate().setHP(10);
		FeatureEffect temp = effect(1, "HP", "Temp HP", "None", 8, FeatureEffectUseSave.None);
		temp.setHealing(true);
		FeatureEffect farewell = effect(2, "HP", "HP", "None", 3, FeatureEffectUseSave.None);
		farewell.setHealing(true);
		farewell.setTrigger(FeatureEffectTrigger.OnCancel);
		MapTemplate zone = new MapTemplate();
		FeatureUsage usage = new FeatureUsage();
		usage.setDurationMode("rounds");
		usage.setTemplateDataHolder(new MapTemplateDataHolder());
		usage.getTemplateDataHolder().getTemplates().add(new MapTemplateCount(zone, 1));
		FeatureBehaviorInProgress ward = use(cleric, usage, temp, farewell);
		SwingUtilities.invokeAndWait(() -> dm.getTemplateCommands().createTemplate(zone));
		ward.getTemplates().add(zone);
		assertEquals(1, dm.accessMaps().accessCurrentMap().getTemplates().size());
		ward.setCalculatedDuration(2);
		ward.assignTargets(Arrays.asList(fighter));
		dm.accessFeatureBehaviorManager().calculate(ward);
		dm.accessFeatureBehaviorManager().executeFeature(ward);
		assertEquals(8, fighter.getTemplate().getHPTemp());
		assertEquals(10, fighter.getTemplate().getHP(), "OnCancel effects wait for the cancel");

		// The first round, stepped from the map menu, takes the count from 2 to 1 and leaves the
		// temporary points alone.
		SwingUtilities.invokeAndWait(() -> CreatureMenuTest.item(dm.accessMapMenu(new Point(0, 0)), "Next Round").doClick());
		assertEquals(1, fighter.getAppliedFeatureBehaviorList().get(0).getRoundsRemaining());
		assertEquals(8, fighter.getTemplate().getHPTemp());

		// The second round runs it out. The feature is cancelled, the temporary points go to 0,
		// the OnCancel heal lifts HP from 10 to 13, and the zone leaves the map.
		dm.accessGameNative().nextRound();
		assertTrue(fighter.getAppliedFeatureBehaviorList().isEmpty());
		assertEquals(0, fighter.getTemplate().getHPTemp());
		assertEquals(13, fighter.getTemplate().getHP());
		assertTrue(dm.accessMaps().accessCurrentMap().getTemplates().isEmpty(), "the feature's template is taken off the map");
	}

	/**
	 * The zone covers (5, 5) and (6, 5). The ogre at (5, 5) is the only assigned target, and the
	 * kobold starts outside at (10, 10). The effects deal 2 on entering, 3 on leaving and 1 on
	 * staying.
	 */
	@Test
	void aCreatureMovedUnderALastingTemplateTakesItsOnEnterEffectsLeavingItsOnExitAndEachRoundThoseUnderItGetOnStay() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Wizard", 0, 0);
		CreatureInPlay ogre = creature(dm, "Ogre", 0, 0);
		CreatureInPlay kobold = creature(dm, "Kobold", 0, 0);
		SwingUtilities.invokeAndWait(() -> {
			dm.accessMapViewNative().assignMobLocation(ogre, new Point(5, 5));
			dm.accessMapViewNative().assignMobLocation(kobold, new Point(10, 10));
		});
		FeatureEffect[] effects = { effect(1, "HP", "HP", "None", 2, FeatureEffectUseSave.None), effect(2, "HP", "HP", "None", 3, FeatureEffectUseSave.None),
				effect(3, "HP", "HP", "None", 1, FeatureEffectUseSave.None) };
		effects[0].setTrigger(FeatureEffectTrigger.OnEnter);
		effects[1].setTrigger(FeatureEffectTrigger.OnExit);
		effects[2].setTrigger(FeatureEffectTrigger.OnStay);
		MapTemplate zone = new MapTemplate();
		zone.toggleCell(new Point(5, 5));
		zone.toggleCell(new Point(6, 5));
		FeatureUsage usage = new FeatureUsage();
		usage.setDurationMode("rounds");
		usage.setTemplateDataHolder(new MapTemplateDataHolder());
		usage.getTemplateDataHolder().getTemplates().add(new MapTemplateCount(zone, 1));
		FeatureBehaviorInProgress cloud = use(caster, usage, effects);
		SwingUtilities.invokeAndWait(() -> dm.getTemplateCommands().createTemplate(zone));
		cloud.getTemplates().add(zone);
		cloud.setCalculatedDuration(5);
		cloud.assignTargets(Arrays.asList(ogre));
		dm.accessFeatureBehaviorManager().calculate(cloud);
		dm.accessFeatureBehaviorManager().executeFeature(cloud);

		// Dragging the kobold onto (6, 5) runs OnEnter, 20 - 2 = 18. The ogre gets nothing, as it
		// did not move.
		MoverTest.drag(dm.accessMapViewNative(), new Point(10, 10), new Point(6, 5), java.awt.event.MouseEvent.BUTTON1);
		assertEquals(18, kobold.getTemplate().getHP(), "OnEnter");
		assertEquals(20, ogre.getTemplate().getHP(), "the ogre was under it already");

		// With the preference under OnStay's name set, the round raises an Apply Trigger decision
		// for OnStay, whose review must list only OnStay rows.
		dm.accessPreferences().assignBoolean(FeatureEffectTrigger.OnStay.getName(), true);
		SwingUtilities.invokeAndWait(() -> CreatureMenuTest.item(dm.accessMapMenu(new Point(0, 0)), "Next Round").doClick());
		await("the Apply Trigger decision", () -> Gui.find(JLabel.class, l -> "Apply Wizard feature OnStay NONE".equals(l.getText()) && l.isShowing()));
		SwingUtilities.invokeAndWait(() -> Gui.find(javax.swing.AbstractButton.class, b -> "Review".equals(b.getText()) && b.isShowing()).doClick());
		await("the OnStay effect's decision", () -> Gui.find(JLabel.class, l -> "Effect of Blast OnStay NONE".equals(l.getText()) && l.isShowing()));
		assertTrue(null == Gui.find(JLabel.class, l -> null != l.getText() && l.getText().startsWith("Effect of Blast On") && !l.getText().contains("OnStay") && l.isShowing()), "only OnStay");
		for (String button : new String[] { "Review", "OK All" })
			SwingUtilities.invokeAndWait(() -> Gui.find(javax.swing.AbstractButton.class, b -> button.equals(b.getText()) && b.isShowing()).doClick());
		// OnStay hits both creatures under the zone: the kobold goes from 18 to 17 and the ogre
		// from 20 to 19.
		await("OnStay on both", () -> 17 == kobold.getTemplate().getHP() && 19 == ogre.getTemplate().getHP() ? dm : null);

		// Dragging the kobold out runs OnExit, 17 - 3 = 14, and the ogre stays at 19.
		MoverTest.drag(dm.accessMapViewNative(), new Point(6, 5), new Point(10, 10), java.awt.event.MouseEvent.BUTTON1);
		assertEquals(14, kobold.getTemplate().getHP(), "OnExit");
		assertEquals(19, ogre.getTemplate().getHP());
	}

	/**
	 * Spark is stored in the library with a single 5-point effect, and the parent's inert effect
	 * applies at once and names Spark to run. The child comes up as its own Apply decision
	 * labelled with the caster, and committing it leaves the bear at 15.
	 */
	@Test
	void anEffectRunsItsChildFeatureAsAnApplyDecisionForTheSameTargets() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Druid", 0, 0);
		CreatureInPlay target = creature(dm, "Bear", 0, 0);
		FeatureBehavior spark = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		spark.setFeature(new Feature("Spark"));
		spark.setEnabled(true);
		spark.getFeatureEffects().set(0, effect(1, "HP", "HP", "None", 5, FeatureEffectUseSave.None));
		dm.accessFeatureBehaviorLibrary().addToStorage(spark);
		dm.accessFeatureBehaviorLibrary().refreshAfterStorageChanged();
		FeatureEffect summon = effect(1, "Inert", "None", "None", 0, FeatureEffectUseSave.None);
		summon.setApplyImmediately(true);
		summon.setFeaturesToRun(new FeaturesToRunData());
		summon.getFeaturesToRun().getFeaturesToRun().put(new Feature("Spark"), new FeatureToRunSettings());
		FeatureBehaviorInProgress call = use(caster, new FeatureUsage(), summon);
		call.assignTargets(Arrays.asList(target));
		dm.accessFeatureBehaviorManager().calculate(call);
		dm.accessFeatureBehaviorManager().executeFeature(call);
		await("the child feature's decision", () -> Gui.find(JLabel.class, l -> "Apply Druid feature ".equals(l.getText()) && l.isShowing()));
		SwingUtilities.invokeAndWait(() -> Gui.find(javax.swing.AbstractButton.class, b -> "OK All".equals(b.getText()) && b.isShowing()).doClick());
		assertEquals(15, target.getTemplate().getHP(), "the child feature applied");
	}

	/**
	 * Sear's own DC is 30, but it is set to use its parent's save, a Ref save at DC 15 that the
	 * troll's +100 almost surely passes. The 6 damage is halved on that outcome, leaving 17, or
	 * taken whole, leaving 14. Only the parent's DC 15 roll is expected in the log.
	 */
	@Test
	void aChildFeatureUsingItsParentsSavingThrowTakesTheParentsOutcomeAndApplies() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Sorcerer", 0, 0);
		CreatureInPlay target = creature(dm, "Troll", 100, 0);
		FeatureBehavior sear = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		sear.setFeature(new Feature("Sear"));
		sear.setEnabled(true);
		sear.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(30);
		sear.getFeatureEffects().set(0, effect(1, "HP", "HP", "None", 6, FeatureEffectUseSave.Primary));
		dm.accessFeatureBehaviorLibrary().addToStorage(sear);
		dm.accessFeatureBehaviorLibrary().refreshAfterStorageChanged();
		FeatureToRunSettings parentSave = new FeatureToRunSettings();
		parentSave.setUseParentSavingThrow(true);
		FeatureEffect flare = effect(1, "Inert", "None", "None", 0, FeatureEffectUseSave.None);
		flare.setApplyImmediately(true);
		flare.setFeaturesToRun(new FeaturesToRunData());
		flare.getFeaturesToRun().getFeaturesToRun().put(new Feature("Sear"), parentSave);
		FeatureUsage usage = new FeatureUsage();
		usage.getPrimarySave().getSaveDC().setValueOrExpression(15);
		usage.getPrimarySave().setSaveType(REF);
		FeatureBehaviorInProgress call = use(caster, usage, flare);
		call.assignTargets(Arrays.asList(target));
		dm.accessFeatureBehaviorManager().calculate(call);
		dm.accessFeatureBehaviorManager().executeFeature(call);
		await("the child feature's decision", () -> Gui.find(JLabel.class, l -> "Apply Sorcerer feature ".equals(l.getText()) && l.isShowing()));
		SwingUtilities.invokeAndWait(() -> Gui.find(javax.swing.AbstractButton.class, b -> "OK All".equals(b.getText()) && b.isShowing()).doClick());
		boolean saved = call.getImpactDataMap().get(target.getUIN()).isPrimarySaveResultOnRound();
		assertEquals(saved ? 17 : 14, target.getTemplate().getHP(), "half on the parent's save");
		assertTrue(Gui.logged(dm, " rolls " + saveName(REF) + " save against DC 15: "), "the parent's save, logged with the child");
	}

	/**
	 * Gives the creature a local feature "Flame Blade" with an attack (to-hit 2+3, 2d1 fire).
	 *
	 * @return an "On Equip" pool that feeds it, for a trait or item
	 */
	static Pool onEquipFlameBlade(CreatureInPlay creature) {
		CreatureAttack slash = new CreatureAttack();
		slash.setName("Flame Blade");
		slash.setToHit("2+3");
		slash.getDamages().add(new CreatureAttackDamage("2d1", "fire"));
		FeatureBehavior blade = new FeatureBehavior();
		blade.setFeature(new Feature("Flame Blade"));
		blade.setFeatureUsage(new FeatureUsage());
		blade.setEnabled(true);
		blade.getAttacks().add(slash);
		creature.getTemplate().getLocalBehaviorsContainer().add(blade);
		// The On Equip pool is built with 0 and prices the feature at 0, and it does not fetch
		// from the library, so it is fed by the local behaviour added above.
		Pool onEquip = new Pool(PoolUsageTypes.ON_EQUIP, 0);
		onEquip.getCosts().put(new Feature("Flame Blade"), 0);
		onEquip.setFetchFeaturesFromLibrary(false);
		return onEquip;
	}

	/**
	 * Applying the sword trait silently gives the knight the Flame Blade attack at to-hit 2 + 3 =
	 * 5. The applied feature stays unlimited after a round, and the silent cancel removes both the
	 * attack and the applied feature.
	 */
	@Test
	void equippingGivesTheFeaturesAttacksWhichLastUntilUnequipped() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay knight = creature(dm, "Knight", 0, 0);
		GenericTrait sword = new GenericTrait();
		sword.getPools().add(onEquipFlameBlade(knight));

		dm.accessFeatureBehaviorManager().runApplySilentProcedure(knight, sword);
		CreatureAttack given = knight.getTemplate().getAttacks().stream().filter(a -> "Flame Blade".equals(a.getName())).findFirst().get();
		assertEquals(5, given.getToHit().getValue());
		dm.accessGameNative().nextRound();
		assertTrue(knight.getAppliedFeatureBehaviorList().get(0).isUnlimited());

		dm.accessFeatureBehaviorManager().runSilentCancelProcedure(knight, sword);
		assertTrue(knight.getTemplate().getAttacks().isEmpty());
		assertTrue(knight.getAppliedFeatureBehaviorList().isEmpty());
	}

	@Test
	void aSpellsDamageLands() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay wizard = creature(dm, "Wizard", 0, 0);
		CreatureInPlay goblin = creature(dm, "Goblin", 0, 0);
		FeatureBehaviorInProgress missile = use(wizard, new FeatureUsage(), effect(1, "HP", "HP", "Fire", 10, FeatureEffectUseSave.None));
		// Swapping the feature for a level-1 spell must still land the 10 fire damage, 20 - 10 =
		// 10.
		missile.getBehavior().setFeature(new GenericSpell("Magic Missile", (byte) 1));
		run(dm, missile, goblin);
		assertEquals(10, goblin.getTemplate().getHP());
	}

	@Test
	void resistanceHoldsWhenTheDecisionWorksTheFeatureOutAgain() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay salamander = creature(dm, "Salamander", 0, 0);
		salamander.getTemplate().getER().accessResistance("Fire").setResistance(5);
		// Resistance 5 against 7 fire leaves 2 damage, 18, even though the feature is worked out
		// again between calculate and execute.
		recalculateAndApply(dm, use(salamander, new FeatureUsage(), effect(1, "HP", "HP", "Fire", 7, FeatureEffectUseSave.None)), salamander);
		assertEquals(18, salamander.getTemplate().getHP());
	}

	/**
	 * Calculates the feature on its targets as the decision does, works it out again, then applies it.
	 */
	private static void recalculateAndApply(DM dm, FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay... targets) {
		// Unlike run, the targets go onto the feature as a whole. The manager then runs calculate,
		// recalculate and executeFeature in that order, so whatever recalculate changes is what
		// gets applied.
		inProgress.assignTargets(Arrays.asList(targets));
		dm.accessFeatureBehaviorManager().calculate(inProgress);
		dm.accessFeatureBehaviorManager().recalculate(inProgress);
		dm.accessFeatureBehaviorManager().executeFeature(inProgress);
	}

	/**
	 * With attack bonus 100 the hit deals 3, and the effect applied only on a miss deals nothing,
	 * leaving 17. The kobold's Ref -100 fails DC 15, so the hold, applied only on a passed save,
	 * must not immobilize it.
	 */
	@Test
	void anEffectAppliedOnAMissOrOnAPassedSaveKeepsItsOutcomeWhenTheDecisionWorksTheFeatureOutAgain() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Archer", 0, 0);
		CreatureInPlay ogre = creature(dm, "Ogre", 0, 0);
		FeatureUsage shot = new FeatureUsage();
		shot.setAttackDataHolder(new AttackDataHolder());
		shot.getAttackDataHolder().getAttackBonus().setValueOrExpression(100);
		FeatureEffect onMiss = effect(2, "HP", "HP", "None", 4, FeatureEffectUseSave.Attack);
		onMiss.setApplyOnSavePassed(true);
		recalculateAndApply(dm, use(caster, shot, effect(1, "HP", "HP", "None", 3, FeatureEffectUseSave.Attack), onMiss), ogre);
		assertEquals(17, ogre.getTemplate().getHP(), "the hit deals 3, the effect for a miss nothing");

		// Applied on a passed save, the effect counts a failed one as "saved", which cancels it for the target.
		CreatureInPlay kobold = creature(dm, "Kobold", -100, 0);
		FeatureUsage breath = new FeatureUsage();
		breath.setDurationMode("rounds");
		breath.getPrimarySave().getSaveDC().setValueOrExpression(15);
		breath.getPrimarySave().setSaveType(REF);
		FeatureEffect hold = effect(1, "Inert", "None", "None", 0, FeatureEffectUseSave.Primary);
		hold.setApplyOnSavePassed(true);
		hold.setCancelForTargetIfSaved(true);
		hold.getStatuses().add(AbstractCreatureInPlay.IMMOBILIZED);
		FeatureBehaviorInProgress held = use(caster, breath, hold);
		held.setCalculatedDuration(2);
		recalculateAndApply(dm, held, kobold);
		assertFalse(kobold.isImmobilized(), "held only on a passed save");
	}

	/**
	 * With bonus -100 the attack misses and the result type "half" applies. The effect rolls "5+5"
	 * each time for 10, and it must be halved once to 5, leaving 15, even though the feature is
	 * worked out again.
	 */
	@Test
	void aMissThatHalvesAnEffectRolledEachTimeHalvesItOnceWhenTheDecisionWorksTheFeatureOutAgain() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Archer", 0, 0);
		CreatureInPlay ogre = creature(dm, "Ogre", 0, 0);
		FeatureUsage usage = new FeatureUsage();
		usage.setAttackDataHolder(new AttackDataHolder());
		usage.getAttackDataHolder().getAttackBonus().setValueOrExpression(-100);
		usage.getAttackDataHolder().setResultType("half");
		FeatureEffect arrow = effect(1, "HP", "HP", "None", 0, FeatureEffectUseSave.Attack);
		arrow.getActionValue().setValueOrExpression("5+5");
		arrow.setRollEachTime(true);
		recalculateAndApply(dm, use(caster, usage, arrow), ogre);
		assertEquals(15, ogre.getTemplate().getHP());
	}

	@Test
	void theJudgesOwnFeatureOfNoCreatureRollsItsTargetsSaves() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay kobold = creature(dm, "Kobold", -100, 0);
		CreatureInPlay judge = new CreatureInPlay(new com.calsatro.d20.common.creature.CreatureTemplate());
		judge.setUIN(0L);
		FeatureUsage usage = new FeatureUsage();
		usage.getPrimarySave().getSaveDC().setValueOrExpression(15);
		usage.getPrimarySave().setSaveType(REF);
		run(dm, use(judge, usage, effect(1, "HP", "HP", "None", 4, FeatureEffectUseSave.Primary)), kobold);
		assertEquals(16, kobold.getTemplate().getHP());
		await("the save", () -> Gui.logged(dm, " rolls " + saveName(REF) + " save against DC 15: "));
	}

	@Test
	void theJudgesOwnFeatureOfNoCreatureRollsItsAttackAgainstEachTarget() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay kobold = creature(dm, "Kobold", 0, 0);
		CreatureInPlay judge = new CreatureInPlay(new com.calsatro.d20.common.creature.CreatureTemplate());
		judge.setUIN(0L);
		FeatureUsage usage = new FeatureUsage();
		usage.setAttackDataHolder(new AttackDataHolder());
		usage.getAttackDataHolder().getAttackBonus().setValueOrExpression(100);
		run(dm, use(judge, usage, effect(1, "HP", "HP", "None", 4, FeatureEffectUseSave.Attack)), kobold);
		assertEquals(16, kobold.getTemplate().getHP());
		await("the attack", () -> Gui.logged(dm, " rolls a modified "));
	}

	/**
	 * The zone on (5, 5) has no creature under it and no targets assigned, yet it stays on the
	 * map. The kobold dragged in takes 2 and ends at 18. After its single round the game holds no
	 * applied feature effects.
	 */
	@Test
	void aLastingZoneOnAnEmptyCellStaysOnTheMapAndACreatureMovedInGetsItsOnEnterEffects() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay caster = creature(dm, "Wizard", 0, 0);
		CreatureInPlay kobold = creature(dm, "Kobold", 0, 0);
		SwingUtilities.invokeAndWait(() -> dm.accessMapViewNative().assignMobLocation(kobold, new Point(10, 10)));
		FeatureEffect enter = effect(1, "HP", "HP", "None", 2, FeatureEffectUseSave.None);
		enter.setTrigger(FeatureEffectTrigger.OnEnter);
		MapTemplate zone = new MapTemplate();
		zone.toggleCell(new Point(5, 5));
		FeatureUsage usage = new FeatureUsage();
		usage.setDurationMode("rounds");
		usage.setTemplateDataHolder(new MapTemplateDataHolder());
		usage.getTemplateDataHolder().getTemplates().add(new MapTemplateCount(zone, 1));
		FeatureBehaviorInProgress zoneUse = use(caster, usage, enter);
		SwingUtilities.invokeAndWait(() -> dm.getTemplateCommands().createTemplate(zone));
		zoneUse.getTemplates().add(zone);
		zoneUse.setCalculatedDuration(1);
		dm.accessFeatureBehaviorManager().calculate(zoneUse);
		dm.accessFeatureBehaviorManager().executeFeature(zoneUse);

		MoverTest.drag(dm.accessMapViewNative(), new Point(10, 10), new Point(5, 5), java.awt.event.MouseEvent.BUTTON1);
		assertEquals(18, kobold.getTemplate().getHP());
		dm.accessGameNative().nextRound();
		assertTrue(dm.accessGameNative().accessAppliedFeatureEffects().isEmpty(), "run out, it leaves the map");
	}

	@Test
	void eachRoundFastHealingHealsUpToTheMaximumAndIsLogged() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay troll = creature(dm, "Troll", 0, 0);
		troll.getTemplate().setHP(17);
		FeatureEffect fast = effect(1, "HP", "Fast Healing", "None", 2, FeatureEffectUseSave.None);
		fast.setHealing(true);
		run(dm, use(troll, new FeatureUsage(), fast), troll);
		SwingUtilities.invokeAndWait(() -> CreatureMenuTest.item(dm.accessMapMenu(new Point(0, 0)), "Next Round").doClick());
		assertEquals(19, troll.getTemplate().getHP());
		dm.accessGameNative().nextRound();
		assertEquals(20, troll.getTemplate().getHP());
		await("the log", () -> Gui.logged(dm, " heals 1 by fast healing."));
	}

	@Test
	void aFeatureRunOutOnANewRoundTakesItsBonusAndStatusOffTheCreatureButNotTheJudgesStatus() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay bard = creature(dm, "Bard", 0, 1);
		bard.getTemplate().getModifiers().addStatus("Prone");
		FeatureEffect courage = effect(1, "Saving Throw", saveName(WILL), "None", 5, FeatureEffectUseSave.None);
		courage.setHealing(true);
		courage.getStatuses().add(AbstractCreatureInPlay.IMMOBILIZED);
		FeatureUsage usage = new FeatureUsage();
		usage.setDurationMode("rounds");
		FeatureBehaviorInProgress song = use(bard, usage, courage);
		song.setCalculatedDuration(1);
		song.assignTargets(Arrays.asList(bard));
		dm.accessFeatureBehaviorManager().calculate(song);
		dm.accessFeatureBehaviorManager().executeFeature(song);
		CreatureMenuTest.pick(dm, bard, "Save/Check", saveName(WILL));
		await("the menu's save with the bonus", () -> new ArrayList<>(dm.accessGameLog().accessEntries()).stream().anyMatch(e -> e.accessTokens().stream().anyMatch(t -> t instanceof GameLogEntryToken_Text && ((GameLogEntryToken_Text) t).getText().endsWith(" +6)"))));
		assertTrue(bard.isImmobilized());

		dm.accessGameNative().nextRound();
		assertEquals(1, bard.rollSave(WILL).getModifier());
		assertEquals(java.util.Set.of("Prone"), bard.getTemplate().getModifiers().getUniqueStatuses());
	}
}
