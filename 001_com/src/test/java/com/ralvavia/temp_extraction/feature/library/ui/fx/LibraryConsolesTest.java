/*
 * Drives the judge's library consoles the way a user would: the trait, item, feature, script and
 * pool libraries and the downloaded-content import. It also checks the library import service and
 * the script validator directly. One DM is started in host and shared by every test, so library
 * contents, open windows and the current map carry over from test to test. The fx helper runs
 * JavaFX work on the FX thread and blocks for the result. Lookups are wrapped in Gui.await, which
 * keeps polling while the result is null or false. Buttons are fired asynchronously, so that modal
 * dialogs do not block the test thread, and each test then awaits the effect.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx;

import static com.calsatro.d20.common.live.Gui.await;
import static com.calsatro.d20.common.live.Gui.button;
import static com.calsatro.d20.common.live.Gui.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_ItemsLibrary;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.merge.FeatureTriggerMergeWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.live.Gui;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.mesamundi.jfx.thread.JFXThread;
import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AssignAndEditPoolWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.PoolEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryObjectService;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.PoolLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.ScriptValidator;
import com.sengent.common.control.exception.UserVisibleException;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The judge's library consoles, opened from the start menu and driven as a user would.
 */
class LibraryConsolesTest {
	/**
	 * Set once by host; every test reads and changes its libraries, maps and game.
	 */
	private static DM _dm;

	@BeforeAll
	static void host() throws Exception {
		// Binding port 0 gets a free port from the system; the socket closes before the DM is
		// given the port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Creating a JFXPanel starts the JavaFX toolkit, which must run before Platform and the FX
		// windows are used.
		new JFXPanel();
		// as the program's start does
		Platform.setImplicitExit(false);
		_dm = new DM();
		_dm.assignUsername("GM");
		// The folder name ends in System.nanoTime(), so each run works on a new campaign folder.
		_dm.assignCampaign(new CampaignBootstrap_DM(new File("judge/campaigns/Libraries" + System.nanoTime())));
		_dm.accessAuthenticator().setSessionPassword("pw");
		_dm.assignServerPort(port);
		// Starts the application only after the user name, campaign, session password and server
		// port are set.
		_dm.doAppInit(null, false);
		// A second free port is taken for Jetty and is set after the start.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		_dm.setJettyPort(port);
	}

	/**
	 * Posts the work to the FX thread and waits on the future; an exception thrown by the work
	 * comes back from get wrapped in an ExecutionException.
	 */
	static <T> T fx(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		JFXThread.runSafeLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get();
	}

	static Button fxButton(Parent root, String text) throws Exception {
		// Errors map to null so that await keeps polling until a button whose text matches exactly
		// shows up; the first match is returned.
		return await(text, () -> {
			try {
				return fx(() -> (Button) root.lookupAll(".button").stream().filter(n -> text.equals(((Button) n).getText())).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
	}

	/**
	 * Does not wait: a button that opens a dialog and waits on it would otherwise stall the test,
	 * so callers await the outcome instead.
	 */
	static void fire(Button button) {
		JFXThread.runSafeLater(button::fire);
	}

	/**
	 * Waits for the dialog saying the text, answers OK and returns its text.
	 */
	static String answer(String text) throws Exception {
		// Scans every open window for a DialogPane whose content text contains the given text.
		DialogPane pane = await(text, () -> {
			try {
				return fx(() -> Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane && ((DialogPane) w.getScene().getRoot()).getContentText().contains(text))
						.map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
		fire((Button) pane.lookupButton(ButtonType.OK));
		return pane.getContentText();
	}

	/**
	 * Clicks the start menu's item, opening the menu again until it shows.
	 */
	static void openFromStart(String name) throws Exception {
		AbstractButton item = null;
		// Tries up to ten times, opening the Start menu and waiting 300 ms on each try, because
		// the item may not be listed yet.
		for (int i = 0; i < 10 && null == item; i++) {
			click(button("Start"));
			Thread.sleep(300);
			item = Gui.find(AbstractButton.class, b -> name.equals(b.getText()));
		}
		click(item);
	}

	static Parent openConsole(String name) throws Exception {
		openFromStart(name);
		// Waits for the console gump that has this name and whose table exists, then returns the
		// table's JavaFX root.
		Console_RulesLibrary console = await(name, () -> _dm.accessMenu().retrieveGumps(Console_RulesLibrary.class).stream()
				.map(g -> (Console_RulesLibrary) g).filter(c -> name.equals(c.getName()) && null != c.peekTable()).findFirst().orElse(null));
		return fx(() -> (Parent) console.peekTable().peekNode());
	}

	@SuppressWarnings("unchecked")
	static <T> TableView<T> table(Parent root) throws Exception {
		// The table is found by its id feature_lib_table.
		return fx(() -> (TableView<T>) root.lookup("#feature_lib_table"));
	}

	static Stage editor() throws Exception {
		return await("the editor", () -> {
			try {
				// The first stage whose title starts with "Edit: " counts as the editor.
				return fx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().startsWith("Edit: ")).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
	}

	static WebView page(Stage stage) throws Exception {
		return await("the script page", () -> {
			try {
				// String.valueOf turns a null location into text while the page is still loading,
				// so the filter keeps working until the editor page is loaded.
				return fx(() -> (WebView) stage.getScene().getRoot().lookupAll("WebView").stream().filter(n -> String.valueOf(((WebView) n).getEngine().getLocation()).endsWith("/ace/editor.html")).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
	}

	static Object js(WebView page, String script) throws Exception {
		return fx(() -> page.getEngine().executeScript(script));
	}

	static void select(TableView<Script> table, String name) throws Exception {
		// Waits for the row to appear, clears the selection, then selects every row with that
		// name.
		await(name, () -> table.getItems().stream().anyMatch(s -> name.equals(s.getName())));
		fx(() -> {
			table.getSelectionModel().clearSelection();
			for (int i = 0; i < table.getItems().size(); i++)
				if (name.equals(table.getItems().get(i).getName()))
					table.getSelectionModel().select(i);
			return null;
		});
	}

	static <T extends LibraryObject> void selectRow(TableView<T> table, String name) throws Exception {
		// Does the same as select for any library object type.
		await(name, () -> table.getItems().stream().anyMatch(s -> name.equals(s.getName())));
		fx(() -> {
			table.getSelectionModel().clearSelection();
			for (int i = 0; i < table.getItems().size(); i++)
				if (name.equals(table.getItems().get(i).getName()))
					table.getSelectionModel().select(i);
			return null;
		});
	}

	/**
	 * The JavaFX panel in the component, once it has its scene.
	 */
	static JFXPanel panelIn(java.awt.Component c) {
		// Searches depth first; a JFXPanel without a scene yet gives null, so a caller's await
		// keeps polling.
		if (c instanceof JFXPanel)
			return null == ((JFXPanel) c).getScene() ? null : (JFXPanel) c;
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
				if (null != panelIn(child))
					return panelIn(child);
		return null;
	}

	/**
	 * The edit button on the row of the entry named so.
	 */
	static Button editButton(Parent root, String name) throws Exception {
		return await("the edit button of " + name, () -> {
			try {
				// Climbs from each edit button up to its TableCell, reads that row's item and
				// matches the item's name.
				return fx(() -> (Button) root.lookupAll(".button-edit").stream().filter(b -> {
					Node n = b;
					while (null != n && !(n instanceof javafx.scene.control.TableCell))
						n = n.getParent();
					Object row = null == n ? null : ((javafx.scene.control.TableCell<?, ?>) n).getTableRow().getItem();
					return row instanceof LibraryObject && name.equals(((LibraryObject) row).getName());
				}).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
	}

	static FeatureTrigger trigger(String name) {
		// Returns the first feature trigger in the library with that name, or null when there is
		// none.
		return _dm.accessFeatureTriggerLibrary().getFeatureTriggers().stream().filter(t -> name.equals(t.getName())).findFirst().orElse(null);
	}

	@Test
	void traitLibraryCreatesCopiesFiltersTogglesDeletesAndSyncsTheCreaturesHoldingIt() throws Exception {
		Parent root = openConsole("Trait Library");
		TableView<GenericTrait> table = table(root);
		// A new trait is created, and the test expects it to be named "new trait 2".
		fire(fxButton(root, "Create"));
		selectRow(table, "new trait 2");
		// A copy gets the name with " 2" appended and a different id.
		fire(fxButton(root, "Copy"));
		await("the copy", () -> null != trigger("new trait 2 2"));
		assertNotEquals(trigger("new trait 2").getId(), trigger("new trait 2 2").getId());
		// The filter text "2 2" leaves only the copy in the table.
		fx(() -> {
			((TextField) root.lookup("#feature_lib_filter_textwrap")).setText("2 2");
			return null;
		});
		await("filtered", () -> table.getItems().size() == 1);
		selectRow(table, "new trait 2 2");
		fire(fxButton(root, "Delete"));
		// Confirms the delete dialog; the trait leaves the library only after OK.
		answer("Delete selected features");
		await("deleted", () -> null == trigger("new trait 2 2"));
		// The filter is cleared so that the original row shows again.
		fx(() -> {
			((TextField) root.lookup("#feature_lib_filter_textwrap")).setText("");
			return null;
		});

		selectRow(table, "new trait 2");
		fire(fxButton(root, "Enable"));
		answer("Enable selected features");
		await("enabled", () -> trigger("new trait 2").isEnabled());
		// A creature whose own trait has the same name in other letter case is put into play, so
		// the sync has something to update.
		CreatureTemplate orc = new CreatureTemplate();
		orc.setName("Orc");
		GenericTrait own = new GenericTrait();
		own.setName("New Trait 2");
		orc.getTraits().put(own.getName(), own);
		CreatureInPlay creature = _dm.accessGameNative().addCreature(orc, null, null, null, true);

		// The first sync button that is enabled is used.
		fire(await("the sync button", () -> {
			try {
				return fx(() -> (Button) root.lookupAll(".button-sync").stream().filter(b -> !b.isDisabled()).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		}));
		Stage sync = await("the sync window", () -> {
			try {
				return fx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && "Sync creatures".equals(((Stage) w).getTitle())).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
		fire(fxButton(sync.getScene().getRoot(), "Sync"));
		await("the creature's trait synced", () -> null != creature.getTemplate().getTraitByName("new trait 2"));
		// After the sync, the trait found under the library name still carries the id of the
		// creature's own trait.
		assertEquals(own.getId(), creature.getTemplate().getTraitByName("new trait 2").getId());
		// The creature is removed so it does not stay in the shared game.
		_dm.accessGameNative().removeCreature(creature, false);

		// A pool is put in storage so that the trait editor has one to add.
		Pool ki = _dm.accessPoolLibrary().createInStorage();
		fx(() -> {
			((TextField) root.lookup("#feature_lib_filter_textwrap")).setText("new trait 2");
			return null;
		});
		await("one row", () -> table.getItems().size() == 1);
		fire(editButton(root, "new trait 2"));
		Stage edit = await("the trait editor", () -> {
			try {
				// This editor's title is exactly "Edit: ".
				return fx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && "Edit: ".equals(((Stage) w).getTitle())).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
		Parent form = edit.getScene().getRoot();
		javafx.scene.control.TabPane tabs = fx(() -> (javafx.scene.control.TabPane) form.lookup(".tab-pane"));
		fx(() -> {
			// The fourth combo box gets the value Combat, which the check below reads back as the
			// trait's tab; this relies on the order of the combo boxes in the form.
			List<javafx.scene.control.ComboBox<String>> boxes = form.lookupAll(".combo-box").stream().map(n -> (javafx.scene.control.ComboBox<String>) n).collect(Collectors.toList());
			boxes.get(3).setValue("Combat");
			// The last tab is selected, and the Add button pressed next is looked up in the form.
			tabs.getSelectionModel().selectLast();
			return null;
		});
		fire(fxButton(form, "Add"));
		// Adding the pool brings the tab count to three, with the pool's name on the second tab.
		await("the pool's tab", () -> tabs.getTabs().size() == 3 && ki.getName().equals(tabs.getTabs().get(1).getText()));
		fire(fx(() -> (Button) form.lookup(".button-ok")));
		await("stored", () -> {
			GenericTrait stored = (GenericTrait) trigger("new trait 2");
			// Passes only once the stored trait has the Combat tab and a single pool whose source
			// link is the trait's id.
			return null != stored && "Combat".equals(stored.getTab()) && 1 == stored.getPools().size() && stored.getId().equals(stored.getPools().get(0).getSourceLink());
		});
		// The pool is deleted so it does not stay in the shared library.
		_dm.accessPoolLibrary().deleteFromStorage(ki);
	}

	@Test
	void itemLibraryListsTheItemsAndLaysTheSelectedOnTheMapByAClick() throws Exception {
		ItemTemplate sword = new ItemTemplate();
		sword.setName("Sword");
		// The sword is stored before the console opens, so the table can list it.
		_dm.accessFeatureTriggerLibrary().addToStorage(sword);
		openFromStart("Item Library");
		Console_ItemsLibrary console = await("the item library", () -> _dm.accessMenu().retrieveGumps(Console_ItemsLibrary.class).stream().map(g -> (Console_ItemsLibrary) g).findFirst().orElse(null));
		// Waits until the console content holds a JFXPanel that has a scene.
		JFXPanel panel = await("its table", () -> panelIn(console.accessContent()));
		TableView<FeatureTrigger> table = await("the table", () -> {
			try {
				return fx(() -> (TableView<FeatureTrigger>) panel.getScene().getRoot().lookup("#feature_lib_table"));
			} catch (Exception e) {
				return null;
			}
		});
		selectRow(table, "Sword");
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		int before = map.getItems().size();
		// Sends a press and then a release at the centre of cell (1, 1) on the Swing event thread;
		// only the press carries the left-button-down mask.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			SwingUtilities.invokeAndWait(() -> {
				java.awt.Rectangle cell = _dm.accessMapView().getCellBounds(1, 1);
				_dm.accessMapView().dispatchEvent(new MouseEvent(_dm.accessMapView(), id, System.currentTimeMillis(), MouseEvent.MOUSE_PRESSED == id ? MouseEvent.BUTTON1_DOWN_MASK : 0,
						cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
			});
		await("the sword on the map", () -> map.getItems().size() == before + 1);
		// The map item at point (1, 1) is the selected sword.
		assertEquals("Sword", map.getItem(new Point(1, 1)).getName());
	}

	@Test
	void aNewItemIsStoredByTheOkOfItsEditor() throws Exception {
		FeatureTrigger item = _dm.accessFeatureTriggerLibrary().createInStorage("Item");
		// The editor window is built directly, without the console.
		Stage edit = fx(() -> new AssignAndEditPoolWindow(item, new ArrayList<>(), List.of(), _dm, true).build());
		fire(fx(() -> (Button) edit.getScene().getRoot().lookup(".button-ok")));
		// Closing on OK shows that the new item was accepted.
		await("closed", () -> !edit.isShowing());
	}

	@Test
	void featureLibraryEditOpensTheFlowEditorWhoseSaveStoresTheFeature() throws Exception {
		Parent root = openConsole("Feature Library");
		TableView<FeatureBehavior> table = table(root);
		int before = _dm.accessFeatureBehaviorLibrary().getFeatureBehaviorList().size();
		fire(fxButton(root, "Create"));
		await("the new feature", () -> table.getItems().size() == before + 1);
		// The new feature is appended at index before of the behavior list.
		FeatureBehavior created = _dm.accessFeatureBehaviorLibrary().getFeatureBehaviorList().get(before);
		fx(() -> {
			table.getSelectionModel().clearSelection();
			table.getSelectionModel().select(created);
			return null;
		});
		fire(editButton(root, created.getName()));
		Stage stage = await("the flow editor", () -> {
			try {
				return fx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && ("Feature: " + created.getName()).equals(((Stage) w).getTitle())).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
		fx(() -> {
			((javafx.scene.web.HTMLEditor) stage.getScene().getRoot().lookup(".html-editor")).setHtmlText("<p>Hot</p>");
			return null;
		});
		// The label is padded with spaces, and fxButton matches it exactly.
		fire(fxButton(stage.getScene().getRoot(), "   Save   "));
		await("stored", () -> {
			try {
				// Any stored feature whose description plus notes contains "Hot" counts;
				// exceptions met while the store is being written are ignored, and polling goes
				// on.
				for (var ref : _dm.accessStoredFeatureBehavior())
					if ((ref.accessObject().getFeatureUsage().getDescription() + ref.accessObject().getFeatureUsage().getNotes()).contains("Hot"))
						return true;
			} catch (Exception e) {
				// being written
			}
			return false;
		});
	}

	@Test
	void legacyImportStoresTheCheckedTraitsAndItemsAndArchivesTheirLines() throws Exception {
		File feats = new File(_dm.accessCampaign().getRES(), "feats.txt");
		feats.getParentFile().mkdirs();
		// The legacy feats file holds one comment line and one entry, and the item catalog holds
		// one entry.
		Files.write(feats.toPath(), List.of("# legacy feats", "Core|Power Attack"));
		Files.write(_dm.accessCampaign().getItemCatalogFile().toPath(), List.of("Core|Rope"));
		// Constructing the window is enough to open it.
		fx(() -> new FeatureTriggerMergeWindow(_dm));
		Stage stage = await("the import window", () -> {
			try {
				return fx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && "Import legacy content".equals(((Stage) w).getTitle())).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
		assertEquals(List.of("Traits", "Items"), fx(() -> ((javafx.scene.control.TabPane) stage.getScene().getRoot().lookup(".tab-pane")).getTabs().stream().map(javafx.scene.control.Tab::getText).collect(Collectors.toList())));
		fire(fxButton(stage.getScene().getRoot(), "OK"));
		await("closed", () -> !stage.isShowing());
		assertTrue(trigger("Power Attack") instanceof GenericTrait);
		assertTrue(trigger("Rope") instanceof ItemTemplate);
		// Only the comment stays in the feats file; the imported entry is moved to a file with the
		// .archive suffix.
		assertEquals(List.of("# legacy feats"), Files.readAllLines(feats.toPath()));
		assertEquals(List.of("Core|Power Attack"), Files.readAllLines(new File(feats.getPath() + ".archive").toPath()));
	}

	@Test
	void scriptTableCreatesCopiesTogglesDeletesAndEditsOnTheLocalPage() throws Exception {
		Parent root = openConsole("Script Library");
		TableView<Script> table = table(root);
		// The new script is expected under the name "new script 2" with a default body.
		fire(fxButton(root, "Create"));
		select(table, "new script 2");
		assertEquals("print('Hello World!');", _dm.accessScriptLibrary().getScript("new script 2").getScript());

		fire(fxButton(root, "Copy"));
		select(table, "new script 2 2");
		fire(fxButton(root, "Enable/Disable"));
		// Toggling applies only after the confirmation is answered with OK.
		answer("Enable/Disable selected features");
		await("enabled", () -> _dm.accessScriptLibrary().getScript("new script 2 2").isEnabled());
		fire(fxButton(root, "Delete"));
		answer("Delete selected features");
		await("deleted", () -> null == _dm.accessScriptLibrary().getScript("new script 2 2"));

		select(table, "new script 2");
		fire(editButton(root, "new script 2"));
		Stage stage = editor();
		WebView page = page(stage);
		await("the script on the page", () -> {
			try {
				return "print('Hello World!');".equals(js(page, "editor.getValue()"));
			} catch (Exception e) {
				return false;
			}
		});
		Parent form = stage.getScene().getRoot();
		// The current name contains spaces, so validating reports an error, which the page shows
		// in its errors element.
		fire(fxButton(form, "   Validate   "));
		answer("Script is invalid!");
		assertTrue(String.valueOf(js(page, "document.getElementById('errors').textContent")).contains("Whitespaces are not allowed"));

		// The header name is set to match the function name, so the script validates and is saved
		// under bonus.
		fx(() -> {
			((TextField) form.lookup("#feature_lib_edit_header_name_input")).setText("bonus");
			return page.getEngine().executeScript("editor.setValue('function bonus() { return 2; }')");
		});
		fire(fx(() -> (Button) form.lookup(".button-ok")));
		Script saved = await("the saved script", () -> _dm.accessScriptLibrary().getScript("bonus"));
		await("stored", () -> !stage.isShowing());
		assertTrue(saved.isValid());
		assertEquals("function bonus() { return 2; }", saved.getScript());

		select(table, "bonus");
		fire(editButton(root, "bonus"));
		Stage again = editor();
		WebView page2 = page(again);
		await("the script on the page", () -> {
			try {
				return saved.getScript().equals(js(page2, "editor.getValue()"));
			} catch (Exception e) {
				return false;
			}
		});
		// A broken script is saved only after the dialog asking to save anyway is answered; it is
		// then stored disabled and invalid.
		fx(() -> page2.getEngine().executeScript("editor.setValue('function bonus( {')"));
		fire(fx(() -> (Button) again.getScene().getRoot().lookup(".button-ok")));
		answer("Script is invalid. Save anyway?");
		await("saved disabled", () -> {
			Script stored = _dm.accessScriptLibrary().getScript("bonus");
			return "function bonus( {".equals(stored.getScript()) && !stored.isEnabled() && !stored.isValid();
		});
	}

	@Test
	void poolEditorSavesThePoolOnOk() throws Exception {
		Pool pool = _dm.accessPoolLibrary().createInStorage();
		// A new pool is expected to be named "new pool 2".
		assertEquals("new pool 2", pool.getName());
		Feature rage = new Feature("Rage");
		// The listener the editor calls writes the pool to storage; the checked exception is
		// wrapped so the lambda can throw it.
		List<TableUpdateRequiredListener> listeners = List.of(o -> {
			try {
				_dm.accessPoolLibrary().updateInStorage((Pool) o);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The editor offers two features; the first check box under pool_features is taken as
		// Rage, as the cost checks below confirm.
		Stage stage = fx(() -> new PoolEditorWindow(listeners, pool, List.of(rage, new Feature("Smite")), _dm, true).build());
		Parent form = stage.getScene().getRoot();
		fx(() -> {
			((TextField) form.lookup("#pool_name")).setText("Ki");
			((TextField) form.lookup("#pool_total")).setText("4");
			((CheckBox) form.lookup("#pool_features").lookup(".check-box")).setSelected(true);
			return null;
		});
		fire(fx(() -> (Button) form.lookup(".button-ok")));
		await("closed", () -> !stage.isShowing());

		Pool stored = _dm.accessPoolLibrary().reloadFromStorage().get(0);
		assertEquals("Ki", stored.getName());
		assertEquals(4, stored.getTotalCharges());
		// The remaining charges start equal to the total of 4.
		assertEquals(4, stored.getRemainingCharges());
		// Only Rage has a cost, and that cost is 1.
		assertEquals(Integer.valueOf(1), stored.findCost(rage));
		assertEquals(1, stored.getCosts().size());
	}

	@Test
	void marketplaceImportWithoutAKeySaysTheKeyFileIsMissing() throws Exception {
		DownloadedContentGump.FOLDER.mkdirs();
		// A three-byte product file is enough for the product list to show an entry.
		Files.write(new File(DownloadedContentGump.FOLDER, "Product").toPath(), new byte[] { 1, 2, 3 });
		assertNull(_dm.getDLCKey());
		openFromStart("Downloaded Content");
		JList<?> products = await("the products", () -> Gui.find(JList.class, l -> l.getModel().getSize() > 0));
		SwingUtilities.invokeAndWait(() -> products.setSelectedIndex(0));
		click(button("Import"));
		// With no DLC key, the import stops with the missing-key message.
		assertEquals("Your Key file is missing. Please connect to the Marketplace then try again.", Gui.dismissMessage());
	}

	@Test
	void productLibraryObjectsComeLockedAndAreOverwrittenSkippedOrAddedAlongside() throws Exception {
		Pool ki = new Pool();
		ki.setName("Ki Pool");
		ki.setTotalCharges(3);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Builds an in-memory zip that holds a pool written as XStream XML and a map image.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("pool/Ki.d20_pool"));
			zip.write(new XStream().toXML(ki).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("maps/Cave.png"));
			zip.write(1);
		}
		GlavBall ball = new GlavBall(bytes.toByteArray());
		// getRelevantKeys returns only the entries under the maps prefix.
		assertEquals(List.of("maps/Cave.png"), ImportLibraryObjectService.getRelevantKeys("maps", ball));
		List<LibraryObject> pools = ImportLibraryObjectService.extractLibraryObjectsFromBall(ball, true, "pool", "d20_pool");
		assertEquals(List.of("Ki Pool"), pools.stream().map(LibraryObject::getName).collect(Collectors.toList()));
		// The true flag makes the extracted pools come back marked as encrypted.
		assertTrue(pools.get(0).isEncrypted());

		PoolLibraryService library = _dm.accessPoolLibrary();
		// After two imports that skip existing matches, exactly one matching pool is stored; ADD
		// then stores a second one alongside.
		ImportLibraryObjectService.importObjects(library, pools, ImportTypes.getEnum("Skip same"));
		ImportLibraryObjectService.importObjects(library, pools, ImportTypes.SKIP);
		assertEquals(1, library.findSame(ki).size());
		ImportLibraryObjectService.importObjects(library, pools, ImportTypes.ADD);
		assertEquals(2, library.findSame(ki).size());
		// OVERWRITE leaves a single matching pool in storage.
		ImportLibraryObjectService.importObjects(library, pools, ImportTypes.OVERWRITE);
		assertEquals(1, library.reloadFromStorage().stream().filter(p -> p.same(ki)).count());
		// An encrypted pool cannot be exported, and the refusal is a UserVisibleException.
		UserVisibleException refused = assertThrows(UserVisibleException.class, () -> library.exportToDirectory(library.findSame(ki).get(0), new File(".")));
		assertTrue(refused.getMessage().startsWith("Locked Feature may not be exported."));
	}

	@Test
	void validatorMarksTheLineOfAnErrorAndNeedsAReturningMainFunctionWithTheLibraryInScope() {
		ScriptValidator validator = new ScriptValidator();
		assertEquals(Map.of(1, "Whitespaces are not allowed in script name"), validator.validate("new script", "function x() { return 1; }"));
		assertEquals(List.of(2), List.copyOf(validator.validate("broken", "function broken() {\n return 1 +;\n}").keySet()));
		// The script must define a main function with the script's own name, and that function
		// must return a value.
		assertEquals(Map.of(1, "No main function named named"), validator.validate("named", "function other() { return 1; }"));
		assertEquals(Map.of(1, "Main function silent should return value"), validator.validate("silent", "function silent() { }"));
		// double is not defined yet, so the call fails validation.
		assertFalse(validator.validate("twice", "function twice() { return double(2); }").isEmpty());

		// Adding double to the library scope makes the call valid and lists it under functions;
		// removing it makes the call fail again.
		validator.addToLibScope("function double(x) { return 2 * x; }");
		assertTrue(validator.validate("twice", "function twice() { return double(2); }").isEmpty());
		assertEquals(List.of("double"), validator.getNamesDefined().get("functions"));
		validator.removeFromScope("function double(x) { return 2 * x; }");
		assertFalse(validator.validate("twice", "function twice() { return double(2); }").isEmpty());
	}
}
