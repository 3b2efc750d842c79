/*
 * Opens the options consoles of a judge and a player through their Start menus. It checks that
 * each control changes the running app and the preferences saved as XML under judge/pref and
 * player/pref. host copies print templates into res/templates/print, creates the campaign under
 * judge/campaigns/Options, and starts one judge on a free port for three tests run in order. Later
 * tests rely on earlier ones: the player expects the Meters units and the Off power attack that
 * the first test chose. Helpers poll for components inside one app's frame, pick combo entries by
 * predicate, and read the saved preferences back with XMLDecoder.
 */
package com.calsatro.d20.common.options;

import static com.calsatro.d20.common.live.Gui.await;
import static com.calsatro.d20.common.live.Gui.click;
import static com.calsatro.d20.common.live.Gui.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.rules.DeathCondition_Fixed;
import com.calsatro.d20.common.rules.DeathCondition_PercMax;
import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.options.Console_DMOptions;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.transport.BridgeFromDM;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.transport.client.TransportClientImpl;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.sengent.common.ObjectLibrary;

import java.awt.Component;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The judge's and the player's options consoles, opened from their start menus.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OptionsConsolesTest {
	private static DM _dm;
	private static int _port;

	@BeforeAll
	static void host() throws Exception {
		// The print templates are copied from a directory three levels up, which must exist.
		// REPLACE_EXISTING lets a second run copy over the first.
		Path print = Path.of("res/templates/print");
		Files.createDirectories(print);
		for (File template : new File("../../../res/templates/print").listFiles())
			Files.copy(template.toPath(), print.resolve(template.getName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The campaign sits at a fixed relative path with a res folder created in advance, so
		// every run uses the same directory.
		File root = new File("judge/campaigns/Options");
		new File(root, "res").mkdirs();
		// Port 0 yields a free port, and the socket is closed so the judge can listen there. The
		// third test's player connects to the same port.
		try (ServerSocket s = new ServerSocket(0)) {
			_port = s.getLocalPort();
		}
		_dm = new DM();
		_dm.assignUsername("GM");
		_dm.assignCampaign(new CampaignBootstrap_DM(root));
		_dm.accessAuthenticator().setSessionPassword("pw");
		_dm.assignServerPort(_port);
		// The title address is set to the local host with the same port before the start.
		_dm.pokeTitleIP("127.0.0.1:" + _port);
		_dm.doAppInit(null, false);
	}

	/**
	 * Only components whose window is this app's frame qualify, so the judge's and the player's
	 * controls are not mixed up in one JVM. await polls until a match exists.
	 */
	private static <T extends Component> T in(AbstractApp<?> app, Class<T> type, Predicate<T> test) throws InterruptedException {
		return await(type.getSimpleName(), () -> find(type, c -> SwingUtilities.getWindowAncestor(c) == app.accessFrame() && test.test(c)));
	}

	/**
	 * The Options entry is looked up only after Start has been clicked, so it is the menu item
	 * that click made available.
	 */
	private static void openOptions(AbstractApp<?> app) throws Exception {
		click(in(app, AbstractButton.class, b -> "Start".equals(b.getText())));
		click(in(app, AbstractButton.class, b -> "Options".equals(b.getText())));
	}

	/**
	 * The pane is matched by having a tab with this title. It is selected on the event thread so
	 * the tab's controls can then be found.
	 */
	private static void tab(AbstractApp<?> app, String title) throws Exception {
		JTabbedPane tabs = in(app, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	/**
	 * The first combo with any matching entry is used, and every matching entry is selected in
	 * turn, so the last match stays selected. The combo is returned for any further checks.
	 */
	private static JComboBox<?> choose(AbstractApp<?> app, Predicate<Object> item) throws Exception {
		JComboBox<?> combo = in(app, JComboBox.class, c -> {
			for (int i = 0; i < c.getItemCount(); i++)
				if (item.test(c.getItemAt(i)))
					return true;
			return false;
		});
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < combo.getItemCount(); i++)
				if (item.test(combo.getItemAt(i)))
					combo.setSelectedIndex(i);
		});
		return combo;
	}

	/**
	 * The field is the one inside the label's parent. The label text must match exactly, including
	 * any trailing space such as in "Fast Skills ".
	 */
	private static JTextField fieldBeside(AbstractApp<?> app, String label) throws Exception {
		JLabel header = in(app, JLabel.class, l -> label.equals(l.getText()));
		return in(app, JTextField.class, f -> SwingUtilities.isDescendingFrom(f, header.getParent()));
	}

	/**
	 * Reads the first object from the role's preferences.xml under its working directory, and
	 * casts it unchecked to whatever model type the caller expects.
	 */
	private static <T extends D20PreferencesModel> T saved(String role) throws Exception {
		try (XMLDecoder in = new XMLDecoder(new FileInputStream(role + "/pref/preferences.xml"))) {
			@SuppressWarnings("unchecked")
			T prefs = (T) in.readObject();
			return prefs;
		}
	}

	@Test
	@Order(1)
	void judgesRulesTabChangesTheRulesAndSavesThem() throws Exception {
		openOptions(_dm);
		tab(_dm, "Rules");

		// With Meters chosen and the resolution not yet set to 5, three cells read 6m.
		choose(_dm, "Meters"::equals);
		assertEquals("6m", _dm.formatUnits(3));
		choose(_dm, Console_OptionsContent_Rules.TXT_DIAG_IS_1::equals);
		assertFalse(_dm.accessCountDiagonalAsExtra());
		// Choosing "5" sets the resolution to 5.0 in the running app, while the saved file keeps
		// the string "5".
		choose(_dm, "5"::equals);
		assertEquals(5.0, _dm.accessPreferences().accessUnits().accessResolution());
		D20PreferencesModel_DM saved = saved("judge");
		assertEquals("Meters", saved.accessUnits().accessMode());
		assertFalse(saved.accessBoolean(D20PreferencesModel_DM.KEY_COUNT_DIAGONAL_AS_EXTRA));
		assertEquals("5", saved.accessObject(D20PreferencesModel_DM.KEY_UNIT_RESOLUTION));

		// Choosing 5E switches the shared Rules instance and the game to that system, which has
		// six saving throw names.
		choose(_dm, "5E"::equals);
		assertEquals("5E", Rules.getInstance().getSystem());
		assertEquals("5E", _dm.accessGameNative().accessGameSystem());
		assertEquals(6, ((String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES")).length);
		assertEquals("5E", saved("judge").accessObject(D20PreferencesModel.KEY_GAME_SYSTEM));

		// Power attack lives in the additional rules, both in the running judge and in the saved
		// file.
		choose(_dm, Rules.PowerAttack.Off::equals);
		assertEquals(Rules.PowerAttack.Off, _dm.getAdditionalRules().getPowerAttack());
		assertEquals(Rules.PowerAttack.Off, ((D20PreferencesModel_DM) saved("judge")).peekAdditonalRules().getPowerAttack());

		// A rule's editor edits the live rule, and the combo keeps the edited rule.
		JSpinner value = in(_dm, JSpinner.class, s -> true);
		// The first spinner belongs to the fixed death condition and is set to 15. Choosing the
		// percentage condition brings a second spinner, set to 30 and saved. Going back to the
		// fixed condition still shows 15, because the combo kept the edited instance.
		SwingUtilities.invokeAndWait(() -> value.setValue(15));
		choose(_dm, DeathCondition_PercMax.class::isInstance);
		JSpinner percent = in(_dm, JSpinner.class, s -> s != value);
		SwingUtilities.invokeAndWait(() -> percent.setValue(30));
		assertEquals(30, ((DeathCondition_PercMax) _dm.getAdditionalRules().getDeathCondition()).getPercent());
		assertEquals(30, ((DeathCondition_PercMax) ((D20PreferencesModel_DM) saved("judge")).peekAdditonalRules().getDeathCondition()).getPercent());
		choose(_dm, DeathCondition_Fixed.class::isInstance);
		assertEquals(15, ((DeathCondition_Fixed) _dm.getAdditionalRules().getDeathCondition()).getValue());

		for (String toggle : new String[] { "Use Death Saves", "Use Inspiration", "Force Bonus Spells" })
			click(in(_dm, AbstractButton.class, b -> toggle.equals(b.getText())));
		// Polling on the last toggle's key means all three clicks have been handled before the
		// file is read.
		await("the toggles", () -> _dm.accessPreferences().accessBoolean(D20PreferencesModel.KEY_FORCE_BONUS_SPELLS));
		D20PreferencesModel toggled = saved("judge");
		assertTrue(toggled.accessBoolean(D20PreferencesModel.KEY_USE_DEATH_SAVES) && toggled.accessBoolean(D20PreferencesModel.KEY_USE_INSPIRATION));

		JTextField skills = fieldBeside(_dm, "Fast Skills ");
		SwingUtilities.invokeAndWait(() -> {
			// Blank entries and surrounding spaces are dropped, so "Spot, , Listen " saves as Spot
			// and Listen. postActionEvent commits the field as Enter would.
			skills.setText("Spot, , Listen ");
			skills.postActionEvent();
		});
		assertArrayEquals(new String[] { "Spot", "Listen" }, saved("judge").accessFastSkills().getSkills());

		// The second template, so a combo that ignores the saved one shows another.
		JComboBox<?> print = in(_dm, JComboBox.class, c -> c.getItemCount() > 1 && c.getItemAt(1).toString().endsWith(".html"));
		// The second entry is picked and must be what the file saves under the rules console's
		// key.
		Object template = print.getItemAt(1);
		choose(_dm, template::equals);
		assertEquals(template, saved("judge").accessObject(Console_OptionsContent_Rules.KEY));

		JTextField sheet = fieldBeside(_dm, "Custom Sheet URL");
		SwingUtilities.invokeAndWait(() -> {
			// The sheet address is committed with Enter. The roller address below is committed
			// with the OK button in the same parent as its field.
			sheet.setText("http://localhost/sheet");
			sheet.postActionEvent();
		});
		JTextField roller = fieldBeside(_dm, "Custom Roller URL");
		SwingUtilities.invokeAndWait(() -> roller.setText("http://localhost/roll"));
		click(in(_dm, AbstractButton.class, b -> "OK".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, roller.getParent())));
		// The test waits for the roller address in the running preferences, then reads both
		// addresses from the file.
		await("the roller URL", () -> "http://localhost/roll".equals(_dm.accessPreferences().accessObject(D20PreferencesModel.KEY_CUSTOM_ROLL_URL)));
		assertEquals("http://localhost/sheet", saved("judge").accessObject(D20PreferencesModel.KEY_CUSTOM_SHEET_URL));
		assertEquals("http://localhost/roll", saved("judge").accessObject(D20PreferencesModel.KEY_CUSTOM_ROLL_URL));

		// A console built anew shows what is saved.
		SwingUtilities.invokeAndWait(() -> {
			// The old options frame is disposed and a new Console_DMOptions is shown on the
			// tabletop, so the checks below read a console built after all the saves.
			_dm.accessMenu().accessOptions().accessFrame().dispose();
			_dm.accessTabletop().demandGump(new Console_DMOptions(_dm));
		});
		tab(_dm, "Rules");
		// Each combo is found by its item list, and its selected item must be the saved value, not
		// the combo's default.
		assertEquals(template, in(_dm, JComboBox.class, c -> template.equals(c.getItemAt(1))).getSelectedItem());
		assertEquals("Meters", in(_dm, JComboBox.class, c -> "Meters".equals(c.getItemAt(1))).getSelectedItem());
		assertEquals("http://localhost/sheet", fieldBeside(_dm, "Custom Sheet URL").getText());
	}

	@Test
	@Order(2)
	void judgesOtherTabsShowAndSave() throws Exception {
		tab(_dm, "General");
		// The Sound toggle starts on, and one click turns it off both in the running judge and in
		// the file.
		click(in(_dm, AbstractButton.class, b -> "Sound".equals(b.getText())));
		await("sound off", () -> !_dm.accessPreferences().accessBoolean(D20PreferencesModel.KEY_SOUND_ON));
		assertFalse(saved("judge").accessBoolean(D20PreferencesModel.KEY_SOUND_ON));

		tab(_dm, "Judge");
		click(in(_dm, AbstractButton.class, b -> "Show Fog Edges to Players".equals(b.getText())));
		await("fog edges", () -> _dm.accessPreferences().accessBoolean(D20PreferencesModel.KEY_SHOW_FOW_EDGES_TO_PLAYERS));
		assertTrue(saved("judge").accessBoolean(D20PreferencesModel.KEY_SHOW_FOW_EDGES_TO_PLAYERS));
		// Going by the order of the checks, the two toggles save under "autoStopFeatureUsage" and
		// under the OnStay trigger's name. Polling on the second toggle's key means both clicks
		// are done.
		for (String toggle : new String[] { "Stop at Exhausted Pools", "Ask to Apply OnStay Effects" })
			click(in(_dm, AbstractButton.class, b -> toggle.equals(b.getText())));
		await("the OnStay decision", () -> _dm.accessPreferences().accessBoolean(FeatureEffectTrigger.OnStay.getName()));
		assertTrue(saved("judge").accessBoolean("autoStopFeatureUsage") && saved("judge").accessBoolean(FeatureEffectTrigger.OnStay.getName()));

		tab(_dm, "Network");
		// These lookups act as the assertions: each polls until a label with the port number or
		// "Unavailable" appears in the judge's frame.
		in(_dm, JLabel.class, l -> String.valueOf(_port).equals(l.getText()));
		in(_dm, JLabel.class, l -> "Unavailable".equals(l.getText()));

		tab(_dm, "About");
		// The About tab shows the build's version string.
		in(_dm, JLabel.class, l -> D20.VERSION.equals(l.getText()));
	}

	@Test
	@Order(3)
	void playersOptionsShowTheJudgesRulesAndSaveItsOwn() throws Exception {
		BridgeFromDM bridge = new BridgeFromDM();
		TransportClientImpl client = new TransportClientImpl(D20.VERSION, bridge, DMStubOnPC.class);
		// The player logs on as Pat with the MD5 of the session password, on the judge's port.
		client.initiateServerConnection(new LogonID(null, "Pat", ObjectLibrary.md5Data("pw".getBytes()), D20.VERSION), "127.0.0.1", _port, 5000);
		PC pc = new PC();
		pc.consumeCampaign(((DMStubOnPC) client.accessStub()).accessCampaign());
		// The player's own sheet address is set before the start, and its options later show it in
		// the field.
		pc.accessPreferences().assignObject(D20PreferencesModel.KEY_CUSTOM_SHEET_URL, "http://localhost/mine");
		pc.initTransport(client, bridge);
		pc.doAppInit(null, false);
		// The player has the judge's game once its units read Meters, the units the first test
		// chose.
		await("the judge's game", () -> "Meters".equals(pc.accessUnits()));

		openOptions(pc);
		tab(pc, "Rules");
		// The player's Rules tab shows the judge's choices as labels rather than combos.
		in(pc, JLabel.class, l -> "Meters".equals(l.getText()));
		in(pc, JLabel.class, l -> Console_OptionsContent_Rules.TXT_DIAG_IS_1.equals(l.getText()));
		in(pc, JLabel.class, l -> Rules.PowerAttack.Off.name.equals(l.getText()));

		// The judge changes units on the event thread, and the test polls until the player's units
		// follow.
		SwingUtilities.invokeAndWait(() -> _dm.assignUnits("Natural"));
		await("the new units", () -> "Natural".equals(pc.accessUnits()));
		SwingUtilities.invokeAndWait(() -> {
			// The player's options frame is disposed and shown again through the tabletop, so the
			// Rules tab is read after the new units arrived.
			pc.accessMenu().accessOptions().accessFrame().dispose();
			pc.accessTabletop().demandGump(pc.accessMenu().accessOptions());
		});
		tab(pc, "Rules");
		in(pc, JLabel.class, l -> "Natural".equals(l.getText()));

		JTextField sheet = fieldBeside(pc, "Custom Sheet URL");
		assertEquals("http://localhost/mine", sheet.getText());
		SwingUtilities.invokeAndWait(() -> {
			sheet.setText("http://localhost/sheet2");
			sheet.postActionEvent();
		});
		JTextField roller = fieldBeside(pc, "Custom Roller URL");
		SwingUtilities.invokeAndWait(() -> roller.setText("http://localhost/roll2"));
		click(in(pc, AbstractButton.class, b -> "OK".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, roller.getParent())));
		await("the roller URL", () -> "http://localhost/roll2".equals(pc.accessPreferences().accessObject(D20PreferencesModel.KEY_CUSTOM_ROLL_URL)));
		// compact.html must be among the print templates copied in host.
		choose(pc, "compact.html"::equals);
		D20PreferencesModel saved = saved("player");
		assertEquals("http://localhost/sheet2", saved.accessObject(D20PreferencesModel.KEY_CUSTOM_SHEET_URL));
		assertEquals("http://localhost/roll2", saved.accessObject(D20PreferencesModel.KEY_CUSTOM_ROLL_URL));
		assertEquals("compact.html", saved.accessObject(Console_OptionsContent_Rules.KEY));
		// Once the player has started, the shared Rules instance reports the PC as its app.
		assertSame(PC.class, Rules.getInstance().getAbstractApp().getClass());
	}
}
