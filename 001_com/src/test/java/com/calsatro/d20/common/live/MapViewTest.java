/*
 * Drives the judge's map view and its strip of open maps from end to end on a fresh temporary
 * campaign directory. host starts a judge, and buttonOf finds a button inside the strip entry of
 * one map. The single test opens a second map and switches back to the first through the strip. It
 * then moves the first map's focus and zoom with a key and a wheel notch, and closes it. Finally
 * it starts a second judge on the same directory, which brings back the map that was still open;
 * the two judges share nothing but that directory.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calsatro.d20.common.console.Console_MapMarker;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.MapAccessButton;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The judge's map view and its strip of open maps, as the judge uses them.
 */
class MapViewTest {
	/**
	 * Player connections are prevented and the campaign is assigned before doAppInit.
	 * doAppInit(null, false) then runs the start on that campaign.
	 */
	private static DM host(File campaign) throws Exception {
		DM dm = new DM();
		dm.preventPlayerConnections();
		dm.assignCampaign(new CampaignBootstrap_DM(campaign));
		dm.doAppInit(null, false);
		return dm;
	}

	private static AbstractButton buttonOf(DMMapModel map, String text) throws InterruptedException {
		// Matches the strip entry by identity with this exact map instance, not by name. It then
		// matches a button with the given text inside that entry. Both lookups go through await,
		// so they keep polling until the event thread has built the strip.
		MapAccessButton access = await(map.getName(), () -> Gui.find(MapAccessButton.class, b -> b.accessMap() == map));
		return await(text, () -> Gui.find(AbstractButton.class, b -> text.equals(b.getText()) && SwingUtilities.isDescendingFrom(b, access)));
	}

	@Test
	void theStripSwitchesAndClosesMapsAndTheOpenMapsComeBack() throws Exception {
		File campaign = Files.createTempDirectory("campaign").toFile();
		DM dm = host(campaign);
		// The start creates a blank map asynchronously, so the test polls until the current map is
		// non-null.
		DMMapModel first = await("the blank map", () -> dm.accessMaps().accessCurrentMap());
		// A freshly created blank map is focused on cell (15, 15).
		assertEquals(new Point(15, 15), first.getViewState().getFocus());

		DMMapModel cave = new DMMapModel(2L, "Cave", new Dimension(10, 8));
		// openMap runs on the event thread and makes the new map current at once, so the next
		// assertion needs no await.
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(cave));
		assertEquals(cave, dm.accessMapViewNative().accessMap());
		// The symbol button on the first map's strip entry switches the view back to that map.
		Gui.click(buttonOf(first, "\u25cb"));
		await("the switch", () -> first == dm.accessMapViewNative().accessMap());

		// Both events are dispatched in one invokeAndWait, so each has been handled before the
		// assertions read the view state.
		SwingUtilities.invokeAndWait(() -> {
			dm.accessMapViewNative().dispatchEvent(new KeyEvent(dm.accessMapViewNative(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
			dm.accessMapViewNative().dispatchEvent(new MouseWheelEvent(dm.accessMapViewNative(), MouseWheelEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		});
		// The right arrow moves the focus one cell along x, from (15, 15) to (16, 15).
		assertEquals(new Point(16, 15), first.getViewState().getFocus());
		// One wheel notch with rotation -1 leaves the zoom at 23.
		assertEquals(23, first.getViewState().getZoom());

		// The x button closes the shown map, and the view falls back to the map still open.
		Gui.click(buttonOf(first, "x"));
		await("the close", () -> cave == dm.accessMapViewNative().accessMap());
		assertEquals(1, dm.accessMaps().accessOpenMaps().size());
		// Closing keeps the map on disk as maps/<UIN>.map under the campaign. The test polls
		// because the write need not have finished when the view switches.
		await("the closed map kept", () -> new File(campaign, "maps/" + first.getUIN() + ".map").isFile());

		// A second judge on the same directory restores the one map that was open, rather than
		// creating a new blank one.
		DM again = host(campaign);
		DMMapModel back = await("the open map back", () -> again.accessMaps().accessCurrentMap());
		assertEquals("Cave", back.getName());
		assertEquals(1, again.accessMaps().accessOpenMaps().size());
		// The map console exists only if the start carried on after restoring the maps.
		assertNotNull(again.accessMenu().accessTools("Game Tools").accessConsole(Console_MapMarker.class), "the start goes on past the maps");
		// Closing the last open map leaves the view without a map and the current map null.
		Gui.click(buttonOf(back, "x"));
		await("no map", () -> !again.accessMapViewNative().hasMap());
		assertNull(again.accessMaps().accessCurrentMap());
	}
}
