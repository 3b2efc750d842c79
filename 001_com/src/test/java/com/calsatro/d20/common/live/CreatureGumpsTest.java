/*
 * Tests a creature's Dice Box and chat gumps on an offline judge's tabletop, using pages served by
 * this test. Setup serves a roller page and a chat page, points the judge's custom roll preference
 * at the roller and adds two passive creatures. Each test opens a gump through demand and then
 * inspects its frame, its web content or the game log. ROLLER polls every 50 ms until the gump has
 * set window.abstractApp, then logs a line, so a logged "Goblin rolls after" shows the page saw
 * its globals. The static judge and creatures are shared by every test, so a gump opened by one
 * test can be the one demand returns in another.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.d20.common.rest.HTMLGump;
import com.calsatro.d20.common.rest.OverlayGump;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpFrame;

import java.awt.Point;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A creature's Dice Box and chat gumps on the judge's tabletop, with pages served here.
 */
class CreatureGumpsTest {
	/** Rolls for the creature once the gump has set the page's globals. */
	private static final String ROLLER = "<html><body><script>"
			+ "var t = setInterval(function() { if (!window.abstractApp) return; clearInterval(t);"
			+ " abstractApp.displaySystemMessage(template.getName() + ' rolls after ' + gamelog.accessEntries().size() + ' lines'); }, 50);"
			+ "</script></body></html>";

	/**
	 * Shared by every test and set once in judgeWithCreatures.
	 */
	private static DM _dm;
	/**
	 * Base URL returned by Gui.serve; page paths such as "/roll.html" are appended to it.
	 */
	private static String _base;
	private static CreatureInPlay _goblin;
	private static CreatureInPlay _orc;

	/**
	 * Builds a template holding only a name and adds the creature to the game's passives, where
	 * the gump strategies below can find it; callers pass distinct UINs (7 and 8).
	 */
	private static CreatureInPlay creature(long uin, String name) {
		CreatureTemplate template = new CreatureTemplate();
		template.setName(name);
		CreatureInPlay creature = new CreatureInPlay(uin, template, null, new Point(0, 0));
		_dm.accessGame().getPassives().add(creature);
		return creature;
	}

	@BeforeAll
	static void judgeWithCreatures() throws Exception {
		// The served URL must exist before it is stored as the customRollURL preference, which is
		// assigned before doAppInit runs.
		_base = Gui.serve("/roll.html", ROLLER, "/chat.html", "<html><body>Chat</body></html>");
		_dm = Gui.offlineJudge("Creatures");
		_dm.accessPreferences().assignObject("customRollURL", _base + "/roll.html");
		_dm.doAppInit(null, false);
		_goblin = creature(7L, "Goblin");
		_orc = creature(8L, "Orc");
	}

	/**
	 * Shows the creature's open gump the strategy finds, or a new one: what the creature menu does.
	 */
	private static TabletopGump demand(GumpRetrieverStrategy fido, TabletopGump fresh) throws Exception {
		// Lookup and demand run in one invokeAndWait on the Swing thread; the future only carries
		// the chosen gump out of the lambda, so get() returns at once.
		CompletableFuture<TabletopGump> shown = new CompletableFuture<>();
		SwingUtilities.invokeAndWait(() -> {
			TabletopGump open = _dm.accessTabletop().retrieveGump(fido);
			// When the strategy finds an open gump, the fresh one is dropped unshown, so a second
			// demand returns the first gump (checked at the end of the Dice Box test).
			TabletopGump gump = null != open ? open : fresh;
			_dm.accessTabletop().demandGump(gump);
			shown.complete(gump);
		});
		return shown.get();
	}

	/**
	 * Runs probe on the JavaFX thread and blocks for its result; before the panel has a scene it
	 * yields null without calling probe, so the waits that poll through it keep waiting.
	 */
	private static <T> T onFx(JFXPanel panel, Function<JFXPanel, T> probe) {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> result.complete(null == panel.getScene() ? null : probe.apply(panel)));
		return result.join();
	}

	private static boolean loggedStarting(String text) {
		// Iterates a copy, so entries the roller logs from another thread do not change the list
		// during the scan.
		for (GameLogEntry entry : new ArrayList<>(_dm.accessGameLog().accessEntries()))
			if (entry.accessTokens().stream().anyMatch(t -> t instanceof GameLogEntryToken_Text && ((GameLogEntryToken_Text) t).getText().startsWith(text)))
				return true;
		return false;
	}

	@Test
	void diceBoxIsATransparentOverlayWithTheRoller() throws Exception {
		TabletopGump box = demand(new OverlayGump.Fido(_goblin), new OverlayGump(_dm, _goblin));
		await("the roll", () -> loggedStarting("Goblin rolls after "));
		TabletopGumpFrame frame = box.accessFrame();
		assertEquals("Dice Box", frame.getTitle());
		assertFalse(frame.isOpaque());
		// The frame's content pane is a JTabbedPane whose selected tab is the JFXPanel holding the
		// page.
		JFXPanel panel = (JFXPanel) ((JTabbedPane) frame.getContentPane()).getSelectedComponent();
		assertEquals(javafx.scene.paint.Color.TRANSPARENT, onFx(panel, p -> p.getScene().getFill()));

		assertSame(box, demand(new OverlayGump.Fido(_goblin), new OverlayGump(_dm, _goblin)));
		// The second fresh OverlayGump was never demanded, so the menu still lists one.
		assertEquals(1, _dm.accessMenu().retrieveGumps(OverlayGump.class).size());
	}

	@Test
	void aSiteTheDiceBoxLeadsToGetsNoneOfItsObjects() throws Exception {
		// Served separately, so its base can differ from _base.
		String elsewhere = Gui.serve("/away.html", "<html><body>Away</body></html>") + "/away.html";
		OverlayGump box = (OverlayGump) demand(new OverlayGump.Fido(_goblin), new OverlayGump(_dm, _goblin));
		await("the roll", () -> loggedStarting("Goblin rolls after "));
		JFXPanel panel = (JFXPanel) box.accessContent();
		// Finds the WebView by its JavaFX style class "web-view" in the panel's scene.
		Function<JFXPanel, WebEngine> engine = p -> ((WebView) p.getScene().getRoot().lookup(".web-view")).getEngine();
		onFx(panel, p -> { engine.apply(p).load(elsewhere); return null; });
		// Waits for both the new location and a SUCCEEDED load, so the script below runs in the
		// other site's page and not in the roller's.
		await("the other site", () -> onFx(panel, p -> elsewhere.equals(engine.apply(p).getLocation()) && Worker.State.SUCCEEDED == engine.apply(p).getLoadWorker().getState()));
		assertEquals("undefined undefined undefined", onFx(panel, p -> engine.apply(p).executeScript("typeof window.template + ' ' + typeof window.gamelog + ' ' + typeof window.abstractApp")));
	}

	@Test
	void chatGumpsShareTheDiscordFrame() throws Exception {
		// A JVM-wide system property that stays set after this test; it is set before the HTMLGump
		// instances are built.
		System.setProperty(HTMLGump.DISCORD_URL_KEY, _base + "/chat.html");
		TabletopGump goblin = demand(new HTMLGump.Fido(_goblin), new HTMLGump(_dm, _goblin));
		TabletopGump orc = demand(new HTMLGump.Fido(_orc), new HTMLGump(_dm, _orc));
		TabletopGumpFrame frame = orc.accessFrame();
		// Both creatures' chat gumps sit in one frame, one tab per creature in demand order:
		// Goblin at 0, Orc at 1.
		assertSame(frame, goblin.accessFrame());
		assertEquals("Discord", frame.getTitle());
		JTabbedPane tabs = (JTabbedPane) frame.getContentPane();
		assertEquals("Goblin", tabs.getTitleAt(0));
		assertEquals("Orc", tabs.getTitleAt(1));
		JFXPanel panel = (JFXPanel) tabs.getSelectedComponent();
		await("the page", () -> (_base + "/chat.html").equals(onFx(panel, p -> ((WebView) p.getScene().getRoot().lookup(".web-view")).getEngine().getLocation())));
		// Orc's tab is the newer one, but the Goblin strategy still finds Goblin's own gump.
		assertSame(goblin, demand(new HTMLGump.Fido(_goblin), new HTMLGump(_dm, _goblin)));
	}
}
