/*
 * Checks how the judge's script manager evaluates feature expressions and runs effect scripts. One
 * offline judge, its script manager and a caster creature are set up once and shared by all tests.
 * Each behaviour starts from the library's default, with only its first effect's action value
 * replaced. It is then wrapped in a FeatureBehaviorInProgress whose caster is the shared wizard,
 * and evaluated against loose creatures that are never placed in a game.
 */
package com.calsatro.d20.common.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The judge's script manager working out features' expressions and running their scripts.
 */
class ExpressionTest {
	private static DM _dm;
	private static FeatureScriptManager _scripts;
	private static CreatureInPlay _wizard;

	@BeforeAll
	static void host() throws Exception {
		// func.js is copied into the working directory before the judge starts, because the
		// expressions below call func.
		Files.createDirectories(Path.of("res/scripts"));
		Files.copy(Path.of("../../../res/scripts/func.js"), Path.of("res/scripts/func.js"), StandardCopyOption.REPLACE_EXISTING);
		_dm = Gui.offlineJudge("Expressions" + System.nanoTime());
		_dm.doAppInit(null, false);
		_scripts = _dm.accessScriptManager();
		// The caster has UIN 7 and Str 14. Expected values below count 7 from getCasterUIN and 14
		// from getAbilityScore('Str').
		_wizard = creature(7, 1, 10);
		_wizard.getTemplate().setAbilityScore("Str", 14);
	}

	private static CreatureInPlay creature(long uin, int hp, int ac) {
		CreatureTemplate template = new CreatureTemplate();
		template.setHPMax(hp);
		template.setHP(hp);
		template.setAC(ac);
		// These creatures are built directly and are never added to a map or game.
		return new CreatureInPlay(uin, template, null, new Point());
	}

	private static FeatureBehaviorInProgress use(FeatureBehavior behavior) {
		return new FeatureBehaviorInProgress(_wizard, "Smite", "uses", behavior, "judge");
	}

	private static FeatureBehavior smite(String expression) {
		FeatureBehavior behavior = _dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		behavior.getFeatureEffects().get(0).getActionValue().setValueOrExpression(expression);
		return behavior;
	}

	private static FeatureEffect effect(FeatureBehaviorInProgress inProgress) {
		return inProgress.getBehavior().getFeatureEffects().get(0);
	}

	/**
	 * The behaviour as a feature file brings it, its effect multiplied at the class level.
	 */
	private static FeatureBehavior multiplied(String expression, int mult, int classLevel) throws Exception {
		// The behaviour goes through an XML export and re-import so that the multiply settings
		// load the way a feature file supplies them.
		FeatureBehavior behavior = smite(expression);
		behavior.getFeatureEffects().get(0).addEmptyEffectMultiplySettings();
		File file = new File("exported/multiplied.xml");
		_dm.accessFeatureBehaviorLibrary().exportToXML(behavior, file);
		// Plain text replacement switches Repeat to Multiply and sets the calculated multiplier
		// and class level. It only takes effect if the export writes those exact tags with 0.
		String xml = Files.readString(file.toPath()).replace(">Repeat<", ">Multiply<")
				.replace("<__calculatedMultipler>0<", "<__calculatedMultipler>" + mult + "<")
				.replace("<__calculatedClassLevel>0<", "<__calculatedClassLevel>" + classLevel + "<");
		Files.writeString(file.toPath(), xml);
		return _dm.accessFeatureBehaviorLibrary().importFromXML(file);
	}

	@Test
	void diceFuncLockAndJavaScriptSeeTheFeatureCasterTargetEffectMultAndClassLevel() throws Exception {
		FeatureBehaviorInProgress smite = use(smite("dice(1d1+func(caster.getAbilityScore('Str')))+target.getAC()+feature.getCasterUIN()+Math.max(1,effect.getProcessingId())"));
		effect(smite).setProcessingId(100);
		// The target has AC 17, the caster UIN is 7, and the processing id is 100, so max(1, 100)
		// is 100. The dice term counts 15, for a total of 139.
		assertEquals(15 + 17 + 7 + 100, _scripts.evalExpression(creature(8, 20, 17).getTemplate(), effect(smite).getActionValue().getExpression(), effect(smite), smite));

		// Tripled: the dice's count and bonus and the call are multiplied, what lock(..) holds is not.
		FeatureBehaviorInProgress tripled = use(multiplied("dice(2d1+1)+lock(2)+func(2)+classLevel*mult", 3, 5));
		// With mult 3 and class level 5, the dice part becomes 6d1+3 = 9, lock(2) stays 2, func(2)
		// counts 6, and classLevel*mult gives 15, for 32 in all.
		assertEquals(9 + 2 + 6 + 15, _scripts.evalExpression(effect(tripled), tripled));
		assertEquals("6d1+3", effect(tripled).getPublicExpression());
	}

	@Test
	void identicalDiceTermsRollApart() {
		FeatureBehaviorInProgress twice = use(smite("dice(1d6)-dice(1d6)"));
		boolean apart = false;
		for (int i = 0; i < 40 && !apart; i++)
			apart = 0 != _scripts.evalExpression(effect(twice), twice);
		assertTrue(apart);
	}

	@Test
	void rollEachTimeExpressionsKeepTheirDiceWithTheCallsWorkedOutAndNegativeNumbersKeepTheirSign() {
		FeatureBehaviorInProgress earlier = use(smite("dice(3d4)"));
		// An earlier evaluation runs first, so that resolving starts from a behaviour that has
		// already been used.
		_scripts.evalExpression(effect(earlier), earlier);
		// The func call inside the dice is worked out to 2, while the dice term itself is kept for
		// rolling later.
		assertEquals("dice(2d6)+1", _scripts.resolveToOldDiceFormat("dice(func(2)d6)+1", earlier));
		assertEquals(-2, FeatureScriptManager.castToInt((byte) -2));
		assertEquals(-3, FeatureScriptManager.castToInt((short) -3));
	}

	@Test
	void anEffectScriptRunsOnceForEachTargetWithTheCasterAndTargetBound() {
		Script drain = new Script();
		drain.setName("drain");
		drain.setScript("function drain() { target.setHP(target.getHP() - caster.getAbilityScore('Str')); return 1; }");
		FeatureBehaviorInProgress smite = use(smite("0"));
		effect(smite).setScript(drain);
		CreatureInPlay orc = creature(8, 20, 13), goblin = creature(9, 30, 15);
		_scripts.runEffectScript(List.of(orc, goblin), smite.getEffectInProgresses().get(0));
		// The script subtracts the caster's Str of 14 from each target: the orc goes from 20 to 6
		// and the goblin from 30 to 16.
		assertEquals(List.of(6, 16), List.of(orc.getTemplate().getHP(), goblin.getTemplate().getHP()));
	}
}
