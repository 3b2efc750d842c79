/*
 * Drives one judge app, started for the whole class on a fresh campaign. The tests load an extra
 * classes file into the creature-class binder and work the campaign's class-template library:
 * create, copy, delete, enable, export and import, then sync into the binder. The last steps learn
 * and prepare spells for a Wizard on a creature's sheet. The app is static and the order
 * annotations fix the run order, so each test sees what the earlier ones left.
 */
package com.calsatro.d20.common.live;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.creatureclass.CreatureClassNotInstalledException;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.common.game.spell.Spells5EPreparedEditor;
import com.calsatro.d20.common.game.spell.SpellsKnownEditor;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.CreatureClassTemplateLibraryService_DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The judge's creature classes: the shipped classes file in the binder, and the class-template
 * library kept in the campaign that the binder follows, and the spells of a class on the sheet.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CreatureClassTest {
	private static DM _dm;

	@BeforeAll
	static void host() throws Exception {
		// A new folder name per run keeps earlier campaigns out of the way; the resource files are
		// made in it before the app starts on it with player connections off.
		File root = new File("judge/campaigns/Classes" + System.nanoTime());
		root.mkdirs();
		CreateCampaignWRP.createMissingResFiles(root);
		_dm = new DM();
		_dm.assignUsername("GM");
		_dm.assignCampaign(new CampaignBootstrap_DM(root));
		_dm.preventPlayerConnections();
		_dm.doAppInit(null, false);
	}

	private static List<String> names(List<CreatureClassTemplate> classes) {
		return classes.stream().map(CreatureClassTemplate::getName).collect(Collectors.toList());
	}

	@Test
	@Order(1)
	void binderLoadsTheClassesFileAndListsEnabledInstalledAndVariantClasses() throws Exception {
		CreatureClassBinder binder = _dm.accessBinder_CreatureClass();
		// The shipped classes file enables two classes, and the library data shared with players
		// lists the same two.
		assertEquals(List.of("Fighter", "Wizard"), binder.getEnabledClassNames());
		assertEquals(List.of("Fighter", "Wizard"), names(_dm.accessCommonDataSyncManager().getFeatureLibraryCommonData().getCreatureClassTemplates()));

		// Not UTF-8 (a Latin-1 é in the comment), so it is read again in the standard charset.
		File more = new File(_dm.accessCampaign().getRoot(), "res/more.txt");
		// The file ends with a Bard that has no other lines and a bare CreatureClass line; Evoker
		// is a variant of Wizard with the spells line "1, sleep".
		Files.write(more.toPath(), ("# caf\u00e9\nBaseAttack=1\nCreatureClass=Evoker\nVariantOf=Wizard\nSpells=1, sleep\nCreatureClass=Bard\nCreatureClass\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		// This is added before the load; the Evoker check below expects its spells line back as
		// "light,sleep".
		binder.accessBinderSpells().addSpell("light", 1);
		binder.load(more);

		// Loading installs classes without enabling them, and names come sorted. Variants count
		// among the installed names but are listed apart from the installed classes.
		assertEquals(List.of("Bard", "Evoker", "Fighter", "Wizard"), binder.getInstalledClassNames());
		assertEquals(List.of("Fighter", "Wizard"), binder.getEnabledClassNames());
		assertEquals(List.of("Bard", "Fighter", "Wizard"), names(binder.getInstalledClasses()));
		assertEquals(List.of("Evoker"), names(binder.getInstalledVariantClasses()));
		assertEquals("Wizard", binder.accessClass("Evoker").accessVariantOfClass());
		assertTrue(binder.accessClass("Evoker").getRawSource().contains("Spells=light,sleep\n"));
		assertThrows(CreatureClassNotInstalledException.class, () -> binder.accessClass("Paladin"));
	}

	@Test
	@Order(2)
	void classTemplateLibraryKeepsItsEntriesInTheCampaignAndTheBinderFollowsIt() throws Exception {
		CreatureClassTemplateLibraryService_DM library = _dm.accessCreatureClassTemplateLibrary();
		assertEquals(List.of("Fighter", "Wizard"), names(library.reloadFromStorage()));

		CreatureClassTemplate created = library.createInStorage();
		assertEquals("New Template", created.getName());
		// Each storage change is followed by a refresh, so the lookups after it see the change.
		// Lookups ignore case, so "new template" finds "New Template".
		library.refreshAfterStorageChanged();
		CreatureClassTemplate copy = library.copyInStorage(library.getCreatureClassTemplate("new template"));
		assertEquals("New Template 2", copy.getName());
		library.refreshAfterStorageChanged();
		// The copy is deleted, leaving only the created entry.
		library.deleteFromStorage(List.of(library.getCreatureClassTemplate("New Template 2")));
		library.refreshAfterStorageChanged();

		CreatureClassTemplate stored = library.getCreatureClassTemplate("New Template");
		stored.setEnabled(true);
		library.updateInStorage(stored);
		assertEquals(List.of("Fighter", "New Template", "Wizard"), names(library.reloadFromStorage()));
		assertTrue(library.getCreatureClassTemplate("New Template").isEnabled());

		// Syncing makes the enabled created template one of the binder's enabled classes.
		library.syncToCreatureClassBinder(false);
		assertEquals(List.of("Fighter", "New Template", "Wizard"), _dm.accessBinder_CreatureClass().getEnabledClassNames());

		File folder = new File("exported-classes");
		folder.mkdirs();
		library.exportToDirectory(library.getCreatureClassTemplate("New Template"), folder);
		// The exported file name has underscores for spaces and ends in "-source.xml"; importing
		// it back gives the same name.
		assertEquals("New Template", library.importFromXML(new File(folder, "New_Template-source.xml")).getName());
		stored = library.getCreatureClassTemplate("New Template");
		stored.setEncrypted(true);
		// A separate final variable is needed because the lambda cannot capture stored, which is
		// reassigned above.
		CreatureClassTemplate locked = stored;
		// An encrypted entry is refused for export with a message meant for the user.
		UserVisibleException refused = assertThrows(UserVisibleException.class, () -> library.exportToDirectory(locked, folder));
		assertTrue(refused.getMessage().startsWith("Locked entry may not be exported."), refused.getMessage());
	}

	@Test
	@Order(3)
	void spellsTabOfTheSheetLearnsAndPreparesTheClassSpells() throws Exception {
		Gui.await("the blank map", () -> _dm.accessMaps().accessCurrentMap());
		CreatureInPlay mage = CreatureSheetTest.create(_dm, "Mage", true);
		mage.getTemplate().getClasses().accessClasses().add(new GenericCreatureClass(_dm.accessBinder_CreatureClass().accessClass("Wizard")));
		SwingUtilities.invokeAndWait(() -> _dm.accessManager_CreatureView().show(mage.getUIN(), CreatureViewWindow.buildDMView(_dm, mage, "Game")));

		Gui.clickSpell(SpellsKnownEditor.class, "magic missile");
		Gui.clickSpell(SpellsKnownEditor.class, "light");
		Gui.clickSpell(Spells5EPreparedEditor.class, "magic missile");
		// OK closes the sheet; the wait holds until it is gone before the class is read back.
		Gui.click(Gui.button("OK"));
		Gui.await("the sheet closed", () -> !_dm.accessManager_CreatureView().isShowing(mage.getUIN()));

		GenericCreatureClass wizard = mage.getTemplate().getClasses().accessClass("wizard");
		// Known spells come back alphabetical, not in click order. "light" is the spell the first
		// test added to the binder.
		assertArrayEquals(new String[] { "light", "magic missile" }, wizard.accessSpellsKnown());
		assertArrayEquals(new String[] { "magic missile" }, wizard.accessSpellsPrepared());
	}

	/**
	 * With no order annotation, JUnit runs this test after the three ordered ones, so it sees
	 * their changes to the shared app.
	 */
	@Test
	void aCreatedTemplateIsUpdatedWithoutAReloadAndPlayersGetTheLibraryAsChangedAfterADelete() throws Exception {
		CreatureClassTemplateLibraryService_DM library = _dm.accessCreatureClassTemplateLibrary();
		CreatureClassTemplate ranger = library.createInStorage();
		ranger.setName("Ranger");
		// The update comes with no refresh in between, and the reload still lists the new name.
		library.updateInStorage(ranger);
		assertTrue(names(library.reloadFromStorage()).contains("Ranger"));

		library.deleteFromStorage(List.of(library.getCreatureClassTemplate("Ranger")));
		library.refreshAfterStorageChanged();
		List<String> shared = names(_dm.accessCommonDataSyncManager().getFeatureLibraryCommonData().getCreatureClassTemplates());
		assertFalse(shared.contains("Ranger"), shared.toString());
		// After the delete, the library data shared with players must match the library itself.
		assertEquals(names(library.getCreatureClassTemplates()), shared);
	}
}
