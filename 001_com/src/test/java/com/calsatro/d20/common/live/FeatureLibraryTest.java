/*
 * Tests the judge's feature library against one offline judge session, started once in host() and
 * shared by every test through two static fields. The two tests with an Order annotation run first
 * and in that order; the rest run after them. The first test checks its results against the whole
 * library, so it needs the fresh session. The later tests work on what is in storage by then, or
 * build their own objects. Files are written to a relative "exported" folder in the working
 * directory.
 */
package com.calsatro.d20.common.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.mesamundi.jfx.thread.JFXThread;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.EmptyNodeFactory;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;
import com.sengent.common.control.exception.UserVisibleException;

import eu.mihosoft.vrl.workflow.FlowFactory;
import eu.mihosoft.vrl.workflow.VNode;

import java.awt.Point;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The judge's feature library kept in the campaign, and the spells it takes in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FeatureLibraryTest {
	/**
	 * Shared by every test, so one test's stored changes are visible to the tests that run after
	 * it.
	 */
	private static DM _dm;
	private static FeatureBehaviorLibraryService_DM _library;

	/**
	 * Runs once before any test. The nanoTime suffix gives each run its own judge name.
	 */
	@BeforeAll
	static void host() throws Exception {
		_dm = Gui.offlineJudge("Features" + System.nanoTime());
		// The judge is initialised before its library is fetched on the next line.
		_dm.doAppInit(null, false);
		_library = _dm.accessFeatureBehaviorLibrary();
	}

	/**
	 * Reads the library's in-memory list, so after a reload it shows what is in storage. Gives the
	 * first exact, case-sensitive match, or null.
	 */
	private static FeatureBehavior named(String name) {
		return _library.getFeatureBehaviorList().stream().filter(b -> name.equals(b.getName())).findFirst().orElse(null);
	}

	/**
	 * Sorted, so comparisons do not depend on the order the library keeps.
	 */
	private static List<String> names(List<FeatureBehavior> behaviors) {
		return behaviors.stream().map(FeatureBehavior::getName).sorted().collect(Collectors.toList());
	}

	@Test
	@Order(1)
	void createCopyUpdateDeleteFindExportAndImportAndALockedEntryIsRefused() throws Exception {
		assertEquals("Feature 2", _library.createFeatureBehaviorInStorage("Feature").getName());
		// Reloads so that named() finds the newly stored entry.
		_library.reloadFromStorage();
		FeatureBehavior copy = _library.copyInStorage(named("Feature 2"));
		// The copy's name is the source name with " 2" appended, and the copy starts disabled.
		assertEquals("Feature 2 2", copy.getName());
		assertFalse(copy.isEnabled());

		_library.reloadFromStorage();
		FeatureBehavior rage = named("Feature 2");
		rage.setShortDescription("Fury");
		rage.setEnabled(true);
		_library.updateInStorage(rage);
		_library.deleteFromStorage(List.of(named("Feature 2 2")));
		// Only the single entry is left, which holds only because this test runs first in a fresh
		// session.
		assertEquals(List.of("Feature 2"), names(_library.reloadFromStorage()));
		rage = named("Feature 2");
		assertEquals("Fury", rage.getShortDescription());
		assertEquals(rage, _library.findBehaviorForFeature(rage.getFeature()));

		File folder = new File("exported");
		folder.mkdirs();
		_library.exportToDirectory(rage, folder);
		// The exported file name turns the space into an underscore and adds "-GM"; importing it
		// gives back an equal behaviour.
		assertEquals(rage, _library.importFromXML(new File(folder, "Feature_2-GM.xml")));

		rage.setEncrypted(true);
		// An effectively final alias, so the lambda below can use it.
		FeatureBehavior locked = rage;
		UserVisibleException refused = assertThrows(UserVisibleException.class, () -> _library.exportToDirectory(locked, folder));
		assertTrue(refused.getMessage().startsWith("Locked Feature may not be exported."), refused.getMessage());
	}

	@Test
	@Order(2)
	void spellsMissingFromTheLibraryAreStoredOnceAsImportedAndAnEnabledOneIsPreferred() throws Exception {
		// Building the universe and flattening its spells queues the import of spells not yet in
		// the library.
		new SpellUniverse(List.of(new GenericSpell("Fireball", (byte) 3), new GenericSpell("Haste", (byte) 3))).accessFlattenedSpells();
		// The import runs later on the JavaFX thread: once what was queued before has run, its spells are stored.
		JFXThread.runSafeWait(() -> {
		});
		// Fireball and Haste give two stored spells.
		assertEquals(2, _library.getFeatureBehaviorList("Spell").size());
		new SpellUniverse(List.of(new GenericSpell("Haste", (byte) 3), new GenericSpell("Sleep", (byte) 1))).accessFlattenedSpells();
		JFXThread.runSafeWait(() -> {
		});
		// Haste is already stored, so only Sleep is added: three spells, not four.
		assertEquals(3, _library.getFeatureBehaviorList("Spell").size());

		_library.reloadFromStorage();
		List<FeatureBehavior> spells = _library.getFeatureBehaviorList("Spell");
		// Imported spells are stored under lower-case names.
		assertEquals(List.of("fireball", "haste", "sleep"), names(spells));
		for (FeatureBehavior spell : spells)
			assertTrue(spell.isEnabled() && !spell.isEncrypted() && "Imported".equals(spell.getGroup()), spell.getName());

		FeatureBehavior haste = named("haste");
		// The stored Haste now says level 4, while the universe below is built with level 3.
		haste.setFeature(new GenericSpell("Haste", (byte) 4));
		_library.updateInStorage(haste);
		SpellUniverse universe = new SpellUniverse(List.of(new GenericSpell("Haste", (byte) 3)));
		// Lookup ignores case, and the enabled library entry wins: 4, not 3.
		assertEquals(4, universe.accessSpell("HASTE").accessLevel());
		haste.setEnabled(false);
		// Disabling the entry in memory, without storing it, is enough for the universe's own
		// level 3 to be used.
		assertEquals(3, universe.accessSpell("Haste").accessLevel());
	}

	@Test
	void behavioursCreatedAsTheConsolesCreateDoesAreUpdatedAndDeletedWithoutAReload() throws Exception {
		List<String> before = names(_library.reloadFromStorage());
		// Two behaviours are created without a reload in between, the same way the consoles create
		// them.
		FeatureBehavior kept = _library.createInStorage(), dropped = _library.createInStorage();
		dropped.setName("Dropped");
		_library.deleteFromStorage(dropped);
		kept.setName("Kept");
		kept.setShortDescription("Sharp");
		_library.updateInStorage(kept);
		List<String> after = names(_library.reloadFromStorage());
		// remove() is true only if "Kept" was stored; the rest must then match the snapshot, so
		// "Dropped" left nothing behind.
		assertTrue(after.remove("Kept"));
		assertEquals(before, after);
		assertEquals("Sharp", named("Kept").getShortDescription());
	}

	@Test
	void theExecuteScriptNodesDefaultTextEditedToChangeTheTargetRunsOnEachTarget() {
		VNode node = new EmptyNodeFactory(_dm, FlowFactory.newFlow(), null).getNode("Execute Script");
		NodeDataModel data = (NodeDataModel) node.getValueObject().getValue();
		Script script = (Script) data.getValue(NodeDataKeys.SCRIPT_VALUE);
		// replace() changes every "return" in the node's default script, so each path first sets
		// the target's HP to 7.
		script.setScript(data.getValueAsString(NodeDataKeys.SCRIPT_CONNECTOR).replace("return", "target.setHP(7); return"));
		FeatureBehavior behavior = _library.buildDefaultBehavior();
		behavior.getFeatureEffects().get(0).setScript(script);
		// Two creatures with ids 8 and 9, each with a fresh template.
		CreatureInPlay orc = new CreatureInPlay(8, new CreatureTemplate(), null, new Point()), goblin = new CreatureInPlay(9, new CreatureTemplate(), null, new Point());
		FeatureBehaviorInProgress use = new FeatureBehaviorInProgress(orc, "Feature", "uses", behavior, "judge");
		// Runs the first effect's script once per target in the list.
		_dm.accessScriptManager().runEffectScript(List.of(orc, goblin), use.getEffectInProgresses().get(0));
		assertEquals(List.of(7, 7), List.of(orc.getTemplate().getHP(), goblin.getTemplate().getHP()));
	}

	@Test
	void aCreatureFileWithItsListsAndSortedMapsReadsBack() throws Exception {
		CreatureTemplate mage = new CreatureTemplate();
		mage.setName("Mage");
		// Writes into the folder the first test created, since that test runs earlier.
		File file = new File("exported/Mage.xml");
		new CommonXMLExporter<CreatureTemplate>().exportToXML(mage, file);
		// Round trip: importing the written file must give back the name.
		assertEquals("Mage", new CommonXMLExporter<CreatureTemplate>().importFromXML(file).getName());
	}
}
