/*
 * Checks the judge's preferences for their defaults, a save-and-load round trip and a fall back to
 * defaults, then unit formatting for the judge and the player, then rule lookups by dotted path
 * for the selected game system. The tests share the preferences files on disk under judge/pref and
 * player/pref. Tests that need the defaults delete the judge's file first. The Rules singleton is
 * shared as well, so each rules test sets the system before any lookup.
 */
package com.calsatro.d20.common.options;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.rules.DeathCondition_Fixed;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.pc.PC;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The preferences' defaults and their round trip, the units, and the rules of the game systems.
 */
class PreferencesAndRulesTest {
	/**
	 * Builds a new DM on every call, so the preferences are read again from disk instead of
	 * reusing a model held in memory.
	 */
	private static D20PreferencesModel_DM loadFresh() {
		return new DM().accessPreferences();
	}

	@Test
	void preferencesKeepTheirDefaultsAndRoundTrip() throws Exception {
		// With the stored file gone, the DM starts from its defaults; if the file is already
		// absent, the false result of delete is ignored.
		new File("judge/pref/preferences.xml").delete();
		D20PreferencesModel_DM defaults = loadFresh();
		assertTrue(defaults.accessBoolean(D20PreferencesModel.KEY_SOUND_ON));
		assertEquals("3.5", defaults.accessGameSystem());
		assertEquals("Feet", defaults.accessUnits().accessMode());
		assertEquals(Color.RED, defaults.accessObject(D20PreferencesModel.KEY_DEFAULT_TEMPLATE_COLOR));
		assertEquals(20, defaults.accessObject(D20PreferencesModel.KEY_MAX_SEGMENTATION));
		assertEquals(new DeathCondition_Fixed(), defaults.peekAdditonalRules().getDeathCondition());
		assertEquals(Rules.PowerAttack.Standard, defaults.peekAdditonalRules().getPowerAttack());

		// A separate DM makes and saves the changes, so the later loadFresh can only see them if
		// they reached the file.
		DM dm = new DM();
		D20PreferencesModel_DM prefs = dm.accessPreferences();
		prefs.assignBoolean(D20PreferencesModel.KEY_SOUND_ON, false);
		prefs.assignObject(D20PreferencesModel.KEY_GAME_SYSTEM, "5E");
		prefs.assignObject(D20PreferencesModel.KEY_CUSTOM_SHEET_URL, "http://localhost/sheet");
		prefs.accessUnits().assignMode("Meters");
		prefs.accessFastSkills().setSkills(new String[] { "Spot", "Listen" });
		((DeathCondition_Fixed) prefs.peekAdditonalRules().getDeathCondition()).setValue(20);
		prefs.peekAdditonalRules().setPowerAttack(Rules.PowerAttack.Off);
		// Writes the preferences to the file that the next loadFresh reads.
		dm.savePreferences();

		D20PreferencesModel_DM loaded = loadFresh();
		assertFalse(loaded.accessBoolean(D20PreferencesModel.KEY_SOUND_ON));
		assertEquals("5E", loaded.accessGameSystem());
		assertEquals("http://localhost/sheet", loaded.accessObject(D20PreferencesModel.KEY_CUSTOM_SHEET_URL));
		assertEquals("Meters", loaded.accessUnits().accessMode());
		assertArrayEquals(new String[] { "Spot", "Listen" }, loaded.accessFastSkills().getSkills());
		assertEquals(20, ((DeathCondition_Fixed) loaded.peekAdditonalRules().getDeathCondition()).getValue());
		assertEquals(Rules.PowerAttack.Off, loaded.peekAdditonalRules().getPowerAttack());
		// KEY_CONFIRM_EXIT is never assigned above, so its default of true must survive the save
		// and the reload.
		assertTrue(loaded.accessBoolean(D20PreferencesModel.KEY_CONFIRM_EXIT), "an unchanged default survives");
	}

	@Test
	void unreadableOrForeignPreferencesGiveTheDefaults() throws Exception {
		// The player saves with sound off and that file is copied over the judge's file;
		// REPLACE_EXISTING is needed because an earlier test may have left a file there.
		PC pc = new PC();
		pc.accessPreferences().assignBoolean(D20PreferencesModel.KEY_SOUND_ON, false);
		pc.savePreferences();
		new File("judge/pref").mkdirs();
		Files.copy(new File("player/pref/preferences.xml").toPath(), new File("judge/pref/preferences.xml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Sound is still on, so a file written by the player is not taken as the judge's
		// preferences, and the defaults are used.
		assertTrue(loadFresh().accessBoolean(D20PreferencesModel.KEY_SOUND_ON));

		// Content that is not XML also gives the defaults instead of an error.
		Files.writeString(new File("judge/pref/preferences.xml").toPath(), "not xml");
		assertTrue(loadFresh().accessBoolean(D20PreferencesModel.KEY_SOUND_ON));
	}

	@Test
	void unitsConvertSquaresForTheJudgeAndThePlayer() {
		new File("judge/pref/preferences.xml").delete();
		DM dm = new DM();
		// Three squares read as 15' in feet, which is 5 per square, and as 6m in meters, which is
		// 2 per square; Natural shows the bare count.
		assertEquals("15'", dm.formatUnits(3));
		dm.assignUnits("Meters");
		assertEquals("6m", dm.formatUnits(3));
		dm.assignUnits("Natural");
		assertEquals("3", dm.formatUnits(3));
		// An unknown mode does not stick: the mode reads Feet afterwards, not the Natural set just
		// before.
		dm.assignUnits("Leagues");
		assertEquals("Feet", dm.accessUnits());
		// In feet, 7 units is 1.4 squares, and the conversion gives 1.
		assertEquals(1, dm.accessPreferences().accessUnits().fromUnitsToSquares(7));

		dm.assignUnits("Meters");
		dm.assignCountDiagonalAsExtra(false);
		// The judge's units and diagonal rule go into the public game model that a player
		// receives.
		PublicGameModel game = new GameModel().buildPublicGameModel(dm.accessUnits(), dm.accessCountDiagonalAsExtra(), dm.getAdditionalRules(), null, "3.5");
		PC pc = new PC();
		// A player that has no game yet formats in feet, whatever the judge has chosen.
		assertEquals("15'", pc.formatUnits(3), "feet until the judge's game arrives");
		// Once the game is assigned, the player formats with the judge's meters and follows the
		// judge's diagonal setting.
		pc.assignGame(game);
		assertEquals("6m", pc.formatUnits(3));
		assertFalse(pc.accessCountDiagonalAsExtra());
	}

	@Test
	void rulesResolveTheGameSystemInForce() {
		Rules rules = Rules.getInstance();
		// A null argument lists both game systems.
		assertEquals(Arrays.asList("3.5", "5E"), rules.getAvailableGameSystems(null));
		rules.setSYSTEM("3.5");
		// Paths of the form Rules.<group>.<member> are resolved against the system set just above.
		assertEquals((byte) 1, rules.getFieldValue("Rules.Save.EVASION_SAVE"));
		assertEquals(40, rules.getFieldValue("Rules.Template.TEMPLATE_MAX_UNITS"));
		assertEquals((byte) 9, rules.getFieldValue("Rules.Spell.MAX_SPELL_LEVEL"));
		assertEquals("instant", rules.getFieldValue("Rules.Duration.INSTANT"));
		assertEquals(0, ((String[]) rules.getFieldValue("Rules.CustomTraits.POOLS")).length);
		assertEquals("Will", rules.invokeMethod("Rules.Save.getName", (byte) 2));
		assertEquals("3.5", rules.invokeMethod("Rules.GameSystem.getSystem"));
		assertTrue(((List<?>) rules.invokeMethod("Rules.ModifyGroupsAndTargets.getGroup", "AC")).contains("Deflection"));
		((String[]) rules.getFieldValue("Rules.Save.NAMES"))[0] = "changed";
		// The NAMES array was changed just above, yet getName still answers Fort, so the change
		// never reaches the rules.
		assertEquals("Fort", rules.invokeMethod("Rules.Save.getName", (byte) 0), "each lookup gives a fresh copy");

		// The same path gives a different answer under 5E, where Save.NAMES holds six entries.
		rules.setSYSTEM("5E");
		assertEquals(6, ((String[]) rules.getFieldValue("Rules.Save.NAMES")).length);
		assertTrue(((List<?>) rules.getFieldValue("Rules.ER.LIST")).contains("Thunder"));
		assertTrue(rules.getFieldValue("Rules.Usage.NAMES") instanceof String[]);
		assertTrue(rules.getFieldValue("Rules.Ability.NAMES") instanceof String[]);
	}

	@Test
	void failedRuleLookupsThrow() {
		Rules rules = Rules.getInstance();
		rules.setSYSTEM("3.5");
		// Each of these throws: an unknown field, a path without the Rules prefix, a null
		// argument, a field called as a method, an unknown group, save index 7 past the end, and
		// parentheses inside the path.
		assertThrows(RuntimeException.class, () -> rules.getFieldValue("Rules.Save.NOPE"));
		assertThrows(RuntimeException.class, () -> rules.getFieldValue("Save.NAMES"));
		assertThrows(RuntimeException.class, () -> rules.invokeMethod("Rules.ER.applyResistance", 10, null));
		assertThrows(RuntimeException.class, () -> rules.invokeMethod("Rules.Save.NAMES", 0));
		assertThrows(RuntimeException.class, () -> rules.invokeMethod("Rules.ModifyGroupsAndTargets.getGroup", "Speed"));
		assertThrows(RuntimeException.class, () -> rules.invokeMethod("Rules.Save.getName", (byte) 7));
		assertThrows(RuntimeException.class, () -> rules.invokeMethod("Rules.GameSystem.getSystem()"));
		// An unknown system and a null system both make the lookups throw, and after a null system
		// getSystem returns null.
		rules.setSYSTEM("Unknown");
		assertThrows(RuntimeException.class, () -> rules.getFieldValue("Rules.Save.NAMES"));
		rules.setSYSTEM(null);
		assertThrows(RuntimeException.class, () -> rules.getFieldValue("Rules.Save.NAMES"));
		assertNull(rules.getSystem());
	}
}
