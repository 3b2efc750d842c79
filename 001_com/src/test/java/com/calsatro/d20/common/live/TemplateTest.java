/*
 * Runs three tests in a fixed order against one judge. host starts that judge on a free local port
 * with a session password and a temporary campaign. The first test places a square burst from the
 * template console on the blank map. The second opens a small map, which stays current, and lays a
 * line toward its far corner. The third connects a player over a real socket and proposes
 * templates that the judge first discards and then commits. Mouse input goes to the view on the
 * event thread, at pixel points converted from map coordinates.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.transport.BridgeFromDM;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.transport.client.TransportClientImpl;
import com.sengent.common.ObjectLibrary;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Templates: the console's shapes placed on the judge's map, a line off the map's edge, and a
 * player's template that waits for the judge's approval.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TemplateTest {
	/**
	 * The judge is shared by all three tests, so each one sees the maps, templates and selections
	 * the earlier ones left.
	 */
	private static DM _dm;
	/**
	 * This is a port the system reported free. The judge listens on it, and the third test's
	 * player connects to it.
	 */
	private static int _port;

	@BeforeAll
	static void host() throws Exception {
		// Binding port 0 lets the system pick a free port. The socket is closed at once so the
		// judge can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			_port = s.getLocalPort();
		}
		_dm = new DM();
		_dm.assignUsername("GM");
		_dm.assignCampaign(new CampaignBootstrap_DM(Files.createTempDirectory("campaign").toFile()));
		_dm.accessAuthenticator().setSessionPassword("pw");
		_dm.assignServerPort(_port);
		_dm.doAppInit(null, false);
		// Each test starts with a current map, so host waits for the blank map before any test
		// runs.
		await("the blank map", () -> _dm.accessMaps().accessCurrentMap());
	}

	private static void mouse(GenericMapView<?> view, int id, Point2D at) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Map coordinates may be fractional, such as 4.4 by 4.9, and are converted to view
			// pixels under the current focus and zoom.
			Point p = view.resolvePixelLocationFromMapLocation(at);
			// Moves and releases carry no button mask. Presses and anything else carry
			// BUTTON1_DOWN_MASK.
			int mask = MouseEvent.MOUSE_RELEASED == id || MouseEvent.MOUSE_MOVED == id ? 0 : InputEvent.BUTTON1_DOWN_MASK;
			view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * The pointer first moves to the point, as a real mouse would, and only then presses and
	 * releases there.
	 */
	private static void place(GenericMapView<?> view, Point2D at) throws Exception {
		mouse(view, MouseEvent.MOUSE_MOVED, at);
		mouse(view, MouseEvent.MOUSE_PRESSED, at);
		mouse(view, MouseEvent.MOUSE_RELEASED, at);
	}

	@Test
	@Order(1)
	void theConsolesSquareBurstCoversItsCellsTargetsAndIsListed() throws Exception {
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		CreatureInPlay orc = new CreatureInPlay(41, new CreatureTemplate(), null, null);
		SwingUtilities.invokeAndWait(() -> map.addCreature(orc, new Point(14, 14)));
		SwingUtilities.invokeAndWait(() -> _dm.demandToolConsole(Console_MapTemplate.class));
		// The square burst's size list is recognised by its 15 entries and a first entry that
		// starts with "1 (". Index 1 picks size 2.
		JComboBox<?> sizes = await("the square burst sizes", () -> Gui.find(JComboBox.class, c -> c.getItemCount() == 15 && c.getItemAt(0).toString().startsWith("1 (")));
		SwingUtilities.invokeAndWait(() -> sizes.setSelectedIndex(1));
		// The OK button is the second child of the combo's parent.
		AbstractButton ok = (AbstractButton) ((javax.swing.JComponent) sizes.getParent()).getComponent(1);
		SwingUtilities.invokeAndWait(ok::doClick);
		// The template is placed on the grid vertex at (15, 15).
		place(_dm.accessMapViewNative(), new Point2D.Double(15, 15));

		MapTemplate burst = await("the template", () -> map.getTemplates().isEmpty() ? null : map.getTemplates().get(0));
		assertEquals(5, burst.getMode(), "square burst is saved as mode 5");
		// Size 2 covers two cells on each side of the vertex, x and y from 13 to 16, so 16 cells.
		assertEquals(16, burst.accessCells().size(), "4 x 4 cells around the vertex");
		assertTrue(burst.accessCells().contains(new Point2D.Double(13, 13)) && burst.accessCells().contains(new Point2D.Double(16, 16)));
		// The orc at (14, 14) lies inside those cells, so placing the template selects it.
		assertTrue(_dm.accessSelectedCreatures().isSelected(orc), "the creature beneath is targeted");
		// The console then lists the template by shape and size.
		await("the console's row", () -> Gui.find(javax.swing.JLabel.class, l -> "Square Burst 2".equals(l.getText())));
	}

	@Test
	@Order(2)
	void aDiagonalLineRunningOffTheMapStopsAtItsEdge() throws Exception {
		// A 5 by 5 map has cells 0 to 4 on each axis, so a line of any length aimed at its far
		// corner soon leaves the map.
		DMMapModel small = new DMMapModel(9L, "Closet", new Dimension(5, 5));
		SwingUtilities.invokeAndWait(() -> _dm.accessMaps().openMap(small));
		GenericMapView<DMMapModel> view = _dm.accessMapViewNative();
		SwingUtilities.invokeAndWait(() -> _dm.demandToolConsole(Console_MapTemplate.class));
		AbstractButton ok = await("the line's OK", () -> {
			// The line's length combo is the one with more than 30 entries and exactly three
			// components in its parent, the OK button being the third. The lambda returns null
			// until that combo exists, so await keeps polling.
			JComboBox<?> length = Gui.find(JComboBox.class, c -> c.getItemCount() > 30 && 3 == c.getParent().getComponentCount());
			return null == length ? null : (AbstractButton) ((javax.swing.JComponent) length.getParent()).getComponent(2);
		});
		SwingUtilities.invokeAndWait(ok::doClick);
		place(view, new Point2D.Double(2, 2));
		// Hovering at (4.4, 4.9) aims the line from (2, 2) toward the far corner before it is
		// placed.
		mouse(view, MouseEvent.MOUSE_MOVED, new Point2D.Double(4.4, 4.9));
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting the view with the line pending must finish within 10 seconds. The timeout runs
		// the paint on another thread, which hands it to the event thread.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> SwingUtilities.invokeAndWait(() -> view.paint(image.getGraphics())));
		place(view, new Point2D.Double(4.4, 4.9));
		MapTemplate line = await("the line", () -> small.getTemplates().isEmpty() ? null : small.getTemplates().get(0));
		// The template is checked for every cell it holds, so a single cell off the map fails the
		// test.
		for (Point2D cell : line.accessCells())
			assertTrue(view.isCellOnMap(cell.getX(), cell.getY()), cell.toString());
	}

	@Test
	@Order(3)
	void aPlayersTemplateWaitsForTheJudge() throws Exception {
		BridgeFromDM bridge = new BridgeFromDM();
		TransportClientImpl transport = new TransportClientImpl(D20.VERSION, bridge, DMStubOnPC.class);
		// The player logs on as Pat with the MD5 of the session password set in host, over the
		// port chosen there, with a 5000 timeout.
		transport.initiateServerConnection(new LogonID(null, "Pat", ObjectLibrary.md5Data("pw".getBytes()), D20.VERSION), "127.0.0.1", _port, 5000);
		PC pc = new PC();
		pc.assignUsername("Pat");
		// The campaign comes from the stub the logon produced, and it is given to the PC before
		// initTransport and doAppInit.
		pc.consumeCampaign(((DMStubOnPC) transport.accessStub()).accessCampaign());
		pc.initTransport(transport, bridge);
		pc.doAppInit(null, false);
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		// The judge pushes the game and map, and the test waits until the player shows a map with
		// the same name.
		_dm.sendGameAndMap(null);
		await("the map on the player's side", () -> pc.accessMapView().hasMap() && map.getName().equals(pc.accessMapView().accessMap().getName()));
		// The player's arrival asks the judge first whether to broadcast to him; answered here.
		await("the broadcast request", () -> Gui.find(javax.swing.JLabel.class, l -> "Broadcast Request".equals(l.getText())));
		Gui.click(Gui.button("Commit"));
		await("the broadcast request answered", () -> null == Gui.find(javax.swing.JLabel.class, l -> "Broadcast Request".equals(l.getText())));
		// Earlier tests may have left templates on this map, so the count is taken here and the
		// checks below count from it.
		int before = map.getTemplates().size();

		MapTemplate mine = new MapTemplate();
		mine.toggleCell(new Point2D.Double(1, 1));
		pc.getTemplateCommands().createTemplate(mine, false);
		AbstractButton discard = Gui.button("Discard");
		await("the judge's question", () -> Gui.find(javax.swing.JLabel.class, l -> "Approve Template place".equals(l.getText())));
		Gui.click(discard);
		// A discarded template leaves no change to poll for, so the test waits a fixed 500 ms
		// before checking the count is unchanged.
		Thread.sleep(500);
		assertEquals(before, map.getTemplates().size(), "discarded");

		pc.getTemplateCommands().createTemplate(mine, false);
		Gui.click(Gui.button("Commit"));
		// The committed template is appended at index before, owned by Pat, and then sent back to
		// the player's map.
		await("the judge's map", () -> map.getTemplates().size() == before + 1);
		assertEquals("Pat", map.getTemplates().get(before).getOwner());
		await("every player sees it", () -> pc.accessMapView().accessMap().getTemplates().size() == before + 1);
	}
}
