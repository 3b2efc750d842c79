/*
 * Joins one player to a judge once, then exercises the judge's libraries and the player's mirror
 * of them. The player pulls the shared library data by forceUpdate, and each pull is compared by
 * the judge's current hash. The tests run by their Order values, not in source order, and later
 * ones build on what earlier ones created: scripts, a trait, a pool, behaviours and a class.
 */
package com.calsatro.d20.common.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.FeatsDecoder;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.AbstractFeatureBehaviorLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.ScriptLibraryService_DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The judge's script library kept in the campaign, and the player's read-only mirror that follows it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LibrarySyncTest {
	/**
	 * Shared by all tests and created once by the setup, so each test sees what the earlier ones
	 * left.
	 */
	private static DM _dm;
	private static PC _pc;

	@BeforeAll
	static void hostAndJoin() throws Exception {
		_dm = new DM();
		_pc = Gui.hostAndJoin(_dm, "Library");
	}

	private static List<String> names(List<Script> scripts) {
		return scripts.stream().map(Script::getName).collect(Collectors.toList());
	}

	@Test
	@Order(0)
	void aNewPlayerGetsTheLibraryDataWithTheGameBeforeItsFirstPoll() throws Exception {
		// After 20 seconds the probe returns null even if the hashes match, so await keeps polling
		// until its own 30-second limit and then fails.
		long deadline = System.currentTimeMillis() + 20000;
		Gui.click(Gui.button("Commit"));
		// The judge's hash is taken after Commit is pressed; the player must report the same value
		// from the data it received.
		long hash = _dm.accessCommonDataSyncManager().calculateCurrentHash();
		Gui.await("the library data", () -> System.currentTimeMillis() < deadline ? hash == _pc.accessCommonDataSyncManager().getFeatureLibraryCommonData().getGmHash() : null);
	}

	@Test
	@Order(1)
	void scriptLibraryKeepsItsEntriesInTheCampaignAndRefusesToExportLockedOnes() throws Exception {
		ScriptLibraryService_DM library = _dm.accessScriptLibrary();
		Script created = library.createInStorage();
		assertEquals("new script 2", created.getName());
		assertEquals("print('Hello World!');", created.getScript());
		Script copy = library.copyInStorage(created);
		// A copy takes the source's name followed by " 2".
		assertEquals("new script 2 2", copy.getName());

		created.setScript("print('changed');");
		library.updateInStorage(created);
		library.deleteFromStorage(List.of(copy));
		assertEquals(List.of("new script 2"), names(library.reloadFromStorage()));
		// The lookup ignores case, so "NEW SCRIPT 2" finds "new script 2".
		assertEquals("print('changed');", library.getScript("NEW SCRIPT 2").getScript());

		File folder = new File("exported");
		folder.mkdirs();
		library.exportToDirectory(library.getScript("new script 2"), folder);
		// The export file name replaces the spaces of the script's name with underscores.
		Script imported = library.importFromXML(new File(folder, "new_script_2.xml"));
		assertEquals(library.getScript("new script 2"), imported);
		imported.setScript("print('imported');");
		// The imported script still counts as the same one after its text changes, so updating it
		// replaces the stored entry rather than adding one.
		assertTrue(library.containsSameScript(imported));
		library.updateInStorage(imported);
		assertEquals(List.of("new script 2"), names(library.reloadFromStorage()));
		assertEquals("print('imported');", library.getScript("new script 2").getScript());

		imported.setEncrypted(true);
		// Once encrypted, the same script is refused for export.
		UserVisibleException refused = assertThrows(UserVisibleException.class, () -> library.exportToDirectory(imported, folder));
		assertTrue(refused.getMessage().startsWith("Locked pool may not be exported."), refused.getMessage());

		// On the player the library is read-only: create returns null.
		assertNull(_pc.accessScriptLibrary().createInStorage());
	}

	@Test
	@Order(3)
	void featsDecoderReadsTheTraitLinesAndArchivesOnlyTheChosenOnes() throws Exception {
		FeatsDecoder decoder = new FeatsDecoder();
		File feats = decoder.getFile(_dm);
		feats.getParentFile().mkdirs();
		// The lines are a header, a blank line, two trait lines and one malformed line.
		Files.write(feats.toPath(), List.of("## feats", "", "Core|Dodge", "Core|Mobility|1", "broken"));
		List<String> lines = new ArrayList<>(Files.readAllLines(feats.toPath()));

		List<FeatureTrigger> traits = decoder.decode(lines);
		assertEquals(List.of("Dodge", "Mobility"), traits.stream().map(FeatureTrigger::getName).collect(Collectors.toList()));
		assertTrue(traits.get(0) instanceof GenericTrait);
		// Encoding keeps only the source and the name, so "Core|Mobility|1" comes back as
		// "Core|Mobility".
		assertEquals(List.of("Core|Dodge", "Core|Mobility"), decoder.encode(traits));
		// Archiving Mobility drops only its line, keeping the header, the blank line, Dodge and
		// the malformed line.
		assertEquals(List.of("## feats", "", "Core|Dodge", "broken"), decoder.archive(lines, List.of(traits.get(1))));
	}

	@Test
	@Order(2)
	void playerGetsTheLibraryAtItsNextPollAndNothingWhileItIsUnchanged() throws Exception {
		// Runs after the script test, so the first pull already carries those scripts.
		_pc.accessCommonDataSyncManager().forceUpdate();
		long hash = _pc.accessCommonDataSyncManager().getFeatureLibraryCommonData().getGmHash();
		assertEquals(_dm.accessCommonDataSyncManager().calculateCurrentHash(), hash);
		// Asking with the hash the player already holds returns null, as nothing changed.
		assertNull(_pc.accessStub().requestForCommonDataUpdate(hash));

		Script added = _dm.accessScriptLibrary().createInStorage();
		_pc.accessCommonDataSyncManager().forceUpdate();
		// One new script on the judge changes the hash, and the next pull brings the script into
		// both the shared data and the player's script library.
		assertTrue(_pc.accessCommonDataSyncManager().getFeatureLibraryCommonData().getGmHash() != hash);
		assertTrue(_pc.accessCommonDataSyncManager().getFeatureLibraryCommonData().getScripts().contains(added));
		assertTrue(_pc.accessScriptLibrary().getScripts().contains(added));

		FeatureTrigger trait = _dm.accessFeatureTriggerLibrary().createInStorage("Trait");
		_dm.accessPoolLibrary().createInStorage();
		_pc.accessCommonDataSyncManager().forceUpdate();
		// The trait and pool are created on the judge and reach the player in the same single
		// pull.
		assertEquals(List.of(trait.getName()), _pc.accessFeatureTriggerLibrary().getAllTriggerNames("Trait"));
		assertEquals(_dm.accessPoolLibrary().getPools(), _pc.accessPoolLibrary().getPools());
	}

	@Test
	@Order(4)
	void playersFeatureLibraryMirrorsTheSharedBehavioursAndKeepsLockedOnesFromExport() throws Exception {
		FeatureBehavior rage = _dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		rage.setName("Rage");
		// The group "gm 1" turns into "gm_1" in the export file name.
		rage.setGroup("gm 1");
		rage.setFeature(new Feature("Rage"));
		rage.setEnabled(true);
		_dm.accessFeatureBehaviorLibrary().addToStorage(rage);
		_dm.accessFeatureBehaviorLibrary().refreshAfterStorageChanged();
		_pc.accessCommonDataSyncManager().forceUpdate();

		AbstractFeatureBehaviorLibraryService library = _pc.accessFeatureBehaviorLibrary();
		FeatureBehavior mirrored = library.findBehaviorForFeature(new Feature("Rage"));
		// The player's mirror returns a behaviour equal to the judge's, found by its feature.
		assertEquals(rage, mirrored);
		File folder = new File("exported");
		library.exportToDirectory(mirrored, folder);
		assertEquals(rage, library.importFromXML(new File(folder, "Rage-gm_1.xml")));

		mirrored.setEncrypted(true);
		UserVisibleException refused = assertThrows(UserVisibleException.class, () -> library.exportToDirectory(mirrored, folder));
		// The player's mirror refuses to export a locked behaviour with its own message.
		assertTrue(refused.getMessage().startsWith("Locked Feature may not be exported."), refused.getMessage());
	}

	@Test
	@Order(6)
	void aFeatureCreatedAndEnabledOnTheJudgeReachesThePlayerAtItsNextPoll() throws Exception {
		FeatureBehaviorLibraryService_DM library = _dm.accessFeatureBehaviorLibrary();
		String name = library.createInStorage().getName();
		FeatureBehavior created = library.reloadFromStorage().stream().filter(b -> name.equals(b.getName())).findFirst().get();
		// After this call, a single forced pull lists the behaviour on the player.
		library.enableAndDisableSame(created);
		_pc.accessCommonDataSyncManager().forceUpdate();
		assertTrue(_pc.accessFeatureBehaviorLibrary().getFeatureBehaviorList().contains(created));
	}

	@Test
	@Order(5)
	void thePlayersClassBinderTakesTheJudgesClassesFromTheLibraryData() throws Exception {
		// Its spell entry "light:0" reaches the player as the flattened spell name "light".
		CreatureClassTemplate seer = new CreatureClassTemplate("Seer", 0.5f, new byte[] { 2 }, "d6", null, new String[] { "light:0" });
		seer.setEnabled(true);
		// The class is set directly on the judge's shared data, and the next pull hands it to the
		// player's class binder.
		_dm.accessCommonDataSyncManager().getFeatureLibraryCommonData().setCreatureClassTemplates(new ArrayList<>(List.of(seer)));
		_pc.accessCommonDataSyncManager().forceUpdate();
		assertEquals(List.of("light"), List.of(_pc.accessBinder_CreatureClass().accessClass("Seer").accessSpellUniverse().accessFlattenedSpellNames()));
	}
}
