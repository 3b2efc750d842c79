/*
 * Drives the judge's Extensions gump, a JavaFX TabPane inside a Swing frame, against a page served
 * locally. The tests run in a fixed order and share one judge, the page URL and the current
 * TabPane, each building on what the previous one left behind. Swing work goes through
 * SwingUtilities, and JavaFX work through fx or Platform.runLater. until polls probes that may
 * throw until they give a value. The served page polls every 50 ms until the gump has set its
 * globals, then writes one line to the game log naming the creature it was given, or "nobody".
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static com.calsatro.d20.common.live.Gui.find;
import static com.calsatro.d20.common.live.Gui.logged;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.extensions.web.manager.WebExtension;
import com.calsatro.d20.common.extensions.web.manager.WebExtensionsManager;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Point;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The judge's Extensions gump: extensions with browser tabs on pages served here, kept in the pref
 * folder, and pages writing to the game log.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExtensionsTest {
	/** Writes to the game log, through the page's globals, once the gump has set them. */
	private static final String PAGE = "<html><head><title>Ext</title></head><body><script>"
			+ "var t = setInterval(function() { if (!window.gameLogTokens) return; clearInterval(t);"
			+ " var who = window.template ? template.getName() + ' ' + creature.getUIN() : 'nobody';"
			+ " gameLogTokens.Text('Hello from ' + who, 1.0, gameLogColor[0]); }, 50);"
			+ "</script></body></html>";

	private static DM _dm;
	private static String _url;
	private static TabPane _tabs;

	@BeforeAll
	static void judgeWithExtensionsOpen() throws Exception {
		// Deleting the saved list means the gump starts from its defaults, which the first test
		// relies on when it finds Discord unticked.
		new File("judge/pref/web_extensions.xml").delete();
		// The page is served at /ext.html, and _url is its full address.
		_url = Gui.serve("/ext.html", PAGE) + "/ext.html";
		_dm = Gui.offlineJudge("Extended");
		_dm.doAppInit(null, false);
		_tabs = openFromStartMenu();
	}

	private static TabPane openFromStartMenu() throws Exception {
		Gui.click(Gui.button("Start"));
		JMenuItem item = await("the start menu", () -> find(JMenuItem.class, i -> "Extensions".equals(i.getText())));
		// The click is queued rather than waited on, and the gump's JFXPanel is then polled until
		// it has a scene whose root is the TabPane.
		SwingUtilities.invokeLater(item::doClick);
		JFXPanel panel = await("the gump", () -> find(JFXPanel.class, p -> null != p.getScene()));
		return (TabPane) fx(() -> panel.getScene().getRoot());
	}

	/**
	 * Waits for the probe, which may throw, to give a value.
	 */
	private static <T> T until(String what, Callable<T> probe) throws InterruptedException {
		// await's probe cannot throw checked exceptions, so they are rethrown unchecked.
		return await(what, () -> {
			try {
				return probe.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static <T> T fx(Callable<T> work) throws Exception {
		// Work already on the FX thread runs directly; queuing it and blocking would wait on the
		// very thread that has to run it.
		if (Platform.isFxApplicationThread())
			return work.call();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// get blocks until the queued work finishes, and a failure surfaces as an
		// ExecutionException.
		return result.get();
	}

	private static ListView<Node> selectorList() throws Exception {
		return fx(() -> {
			// The "+" tab holds the list of extension rows. get throws if that tab is missing.
			Tab plus = _tabs.getTabs().stream().filter(t -> "+".equals(t.getText())).findFirst().get();
			@SuppressWarnings("unchecked")
			ListView<Node> list = (ListView<Node>) plus.getContent().lookup(".list-view");
			return list;
		});
	}

	/**
	 * @return the row of the extension in the "+" tab, or null
	 */
	private static BorderPane row(String name) throws Exception {
		return fx(() -> {
			// A row is a BorderPane whose centre Label carries the extension's name. selectorList
			// runs inline here because this code is already on the FX thread.
			for (Node n : selectorList().getItems())
				if (n instanceof BorderPane && ((BorderPane) n).getCenter() instanceof Label && name.equals(((Label) ((BorderPane) n).getCenter()).getText()))
					return (BorderPane) n;
			return null;
		});
	}

	private static Tab tab(String name) throws Exception {
		return fx(() -> _tabs.getTabs().stream().filter(t -> name.equals(t.getText())).findFirst().orElse(null));
	}

	/**
	 * Fills in the new-extension row and presses its OK.
	 */
	private static void add(String name, String link, String uin) throws Exception {
		ListView<Node> list = selectorList();
		// The form is filled and submitted later on the FX thread, without waiting, so callers
		// must poll for the outcome.
		Platform.runLater(() -> {
			// The last entry in the list is the new-extension form.
			BorderPane form = (BorderPane) list.getItems().get(list.getItems().size() - 1);
			for (Node n : form.lookupAll(".text-field")) {
				TextField field = (TextField) n;
				// Fields are matched by prompt text: "Name" gets the name, "link" gets the link,
				// and any other field gets the UIN.
				field.setText("Name".equals(field.getPromptText()) ? name : "link".equals(field.getPromptText()) ? link : uin);
			}
			((CheckBox) form.getLeft()).setSelected(true);
			((Button) form.getRight()).fire();
		});
	}

	private static boolean checked(String name) throws Exception {
		return fx(() -> ((CheckBox) row(name).getLeft()).isSelected());
	}

	private static String location(Tab tab) throws Exception {
		return fx(() -> ((WebView) tab.getContent().lookup(".web-view")).getEngine().getLocation());
	}

	@Test
	@Order(1)
	void extensionsOpenAsTabsAndAreKept() throws Exception {
		// Discord is listed by default but not enabled.
		assertFalse(checked("Discord"));
		add("Page", _url, "");
		Tab page = until("the Page tab", () -> tab("Page"));
		until("the page", () -> location(page).equals(_url));
		until("the page's line", () -> logged(_dm, "Hello from nobody"));
		assertTrue(checked("Page"));

		// closing the tab disables the extension
		Platform.runLater(() -> {
			// The close handler is called by hand before the tab is removed, doing what a user
			// closing the tab would trigger.
			page.getOnCloseRequest().handle(new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
			_tabs.getTabs().remove(page);
		});
		until("the box cleared", () -> !checked("Page"));

		// kept when the gump closes, and read back as the next start does
		SwingUtilities.invokeAndWait(() -> _dm.accessTabletop().accessGumps().get(0).accessFrame().dispose());
		WebExtension kept = until("the saved list", () -> new WebExtensionsManager(_dm).getExtensions().stream()
				.filter(e -> "Page".equals(e.getName()) && !e.isEnabled()).findFirst().orElse(null));
		assertEquals(_url, kept.getLink());
		// An empty UIN field is saved as null.
		assertNull(kept.getUIN());

		// The gump is reopened so that the row can be removed from the fresh list.
		_tabs = openFromStartMenu();
		Button remove = (Button) row("Page").getRight();
		Platform.runLater(remove::fire);
		until("the row removed", () -> null == row("Page"));
		assertNotNull(row("Discord"));
	}

	@Test
	@Order(2)
	void aPageReadsTheCreatureAndWritesTheLog() throws Exception {
		CreatureTemplate goblin = new CreatureTemplate();
		goblin.setName("Goblin");
		// A passive creature with UIN 7 lets the extension's UIN "7" resolve, so the page logs
		// "Hello from Goblin 7".
		_dm.accessGame().getPassives().add(new CreatureInPlay(7L, goblin, null, new Point(0, 0)));
		add("Sheet", _url, "7");
		until("the page's line", () -> logged(_dm, "Hello from Goblin 7"));
		until("the extension read back with its creature", () -> new WebExtensionsManager(_dm).getExtensions().stream()
				.anyMatch(e -> "Sheet".equals(e.getName()) && Long.valueOf(7).equals(e.getUIN()) && null != e.getJSONString()));
	}

	@Test
	@Order(3)
	void untickingDisposesTheBrowserAndABadUINIsRefused() throws Exception {
		Tab sheet = until("the Sheet tab", () -> tab("Sheet"));
		CheckBox box = (CheckBox) row("Sheet").getLeft();
		// Sheet was ticked when it was added, so firing the box unticks it. Its tab goes away and
		// its WebView leaves _url.
		Platform.runLater(box::fire);
		until("the tab gone", () -> null == tab("Sheet"));
		until("the page unloaded", () -> !_url.equals(location(sheet)));

		// A non-numeric UIN is refused with a JavaFX dialog, found as any window whose root is a
		// DialogPane, and no row is added.
		add("Bad", _url, "seven");
		DialogPane message = until("the message", () -> fx(() -> Window.getWindows().stream()
				.filter(w -> w.getScene().getRoot() instanceof DialogPane).map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null)));
		assertEquals("The UIN must be a number.", fx(message::getContentText));
		Platform.runLater(() -> ((Button) message.lookupButton(ButtonType.OK)).fire());
		until("the message closed", () -> fx(() -> null == message.getScene() || !message.getScene().getWindow().isShowing()));
		assertNull(row("Bad"));
	}

	@Test
	@Order(4)
	void anUnreadableListIsLeftAloneUntilAnExtensionIsAdded() throws Exception {
		File file = WebExtensionsManager.definePrefFile(_dm);
		byte[] unreadable = "<set>\n  <com.calsatro.d20.common.extensions.web.manager.WebExtension>\n    <name>Pa".getBytes(StandardCharsets.UTF_8);
		// The file is written as truncated XML that cannot be parsed.
		Files.write(file.toPath(), unreadable);
		WebExtensionsManager manager = new WebExtensionsManager(_dm);
		manager.save();
		// The pause leaves time for any write to land before the bytes are compared, which must
		// still match the unreadable content.
		Thread.sleep(1000);
		assertArrayEquals(unreadable, Files.readAllBytes(file.toPath()));
		assertTrue(manager.getExtensions().stream().anyMatch(e -> "Discord".equals(e.getName())), "the defaults meanwhile");

		// Adding an extension does replace the file, and a fresh manager can read the new entry.
		manager.create("Page", _url, null, false, false);
		until("the entry written", () -> new WebExtensionsManager(_dm).getExtensions().stream().anyMatch(e -> "Page".equals(e.getName())));
	}
}
