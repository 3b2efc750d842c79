/*
 * Checks the judge's right-click map popup on a map with no players connected, on a temporary
 * campaign. The single test places a marker on one cell and a template on another, then
 * right-clicks each. For each, it checks the items in the submenu offered for what is under the
 * click and uses that submenu's Delete. Finally it right-clicks an empty cell, sends a red ping,
 * and waits until the painted map shows coloured pixels where before it showed none.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The judge's map popup for what lies under the click, and the ping it sends.
 */
class MapMenuTest {
	/**
	 * Sends a right-button press and release at the cell's centre pixel, both flagged as popup
	 * triggers; only the press carries the button-down mask, since the button is up on release.
	 */
	private static void rightClick(GenericMapView<?> view, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = view.getCellBounds(x, y);
			int px = cell.x + cell.width / 2, py = cell.y + cell.height / 2;
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, px, py, 1, true, MouseEvent.BUTTON3));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, px, py, 1, true, MouseEvent.BUTTON3));
		});
	}

	/**
	 * Lists the submenu's entries, writing "-" for anything that is not a menu item, such as a
	 * separator.
	 */
	private static List<String> items(JMenu menu) {
		List<String> texts = new ArrayList<>();
		for (Component c : menu.getMenuComponents())
			texts.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-");
		return texts;
	}

	private static JMenu menu(String text) throws InterruptedException {
		return await(text, () -> Gui.find(JMenu.class, m -> text.equals(m.getText())));
	}

	/**
	 * @return how many coloured pixels the view paints; the bare map is black and grey
	 */
	private static int coloured(GenericMapView<?> view) throws Exception {
		// Paints the whole view on the event thread into an RGB image. A pixel counts as coloured
		// when its largest and smallest channels differ by more than 60: (200, 40, 40) differs by
		// 160 and counts, while grey (128, 128, 128) differs by 0 and does not.
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> view.paint(image.getGraphics()));
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y), r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 60)
					count++;
			}
		return count;
	}

	@Test
	void theJudgesPopupOffersWhatLiesUnderTheClickAndPings() throws Exception {
		DM dm = new DM();
		dm.assignUsername("GM");
		// Blocks player connections so that the judge starts without accepting players.
		dm.preventPlayerConnections();
		dm.assignCampaign(new CampaignBootstrap_DM(Files.createTempDirectory("campaign").toFile()));
		dm.doAppInit(null, false);
		DMMapModel map = await("the blank map", () -> dm.accessMaps().accessCurrentMap());
		GenericMapView<DMMapModel> view = dm.accessMapViewNative();

		MapMarker marker = new MapMarker();
		marker.setName("Door");
		marker.setType("Door");
		// A position of 13.5 lies in the middle of cell 13, so the right-click on cell (13, 13)
		// lands on the marker.
		marker.setX(13.5f);
		marker.setY(13.5f);
		MapTemplate template = new MapTemplate();
		template.setName("Fire");
		template.toggleCell(new Point2D.Double(16, 16));
		// Both are added on the event thread, where the map and its view are handled.
		SwingUtilities.invokeAndWait(() -> {
			map.accessMarkers().add(marker);
			dm.getTemplateCommands().createTemplate(template, false);
		});

		rightClick(view, 13, 13);
		assertEquals(List.of("Game Tools: Map Marker", "-", "Edit", "Hide", "Delete"), items(menu("Map Marker")));
		// Index 4 is "Delete" in the list just checked: title, separator, Edit, Hide, Delete.
		SwingUtilities.invokeAndWait(((JMenuItem) menu("Map Marker").getMenuComponent(4))::doClick);
		assertTrue(map.accessMarkers().isEmpty(), "the marker's own item works from the popup");

		rightClick(view, 16, 16);
		assertEquals(List.of("Game Tools: Template", "-", "Delete"), items(menu("Map Template")));
		// Index 2 is "Delete": title, separator, Delete.
		SwingUtilities.invokeAndWait(((JMenuItem) menu("Map Template").getMenuComponent(2))::doClick);
		assertTrue(map.getTemplates().isEmpty());

		// Cell (14, 16) holds neither the marker nor the template, both of which were deleted
		// anyway, so the popup offers pinging there.
		rightClick(view, 14, 16);
		JMenu ping = menu("Ping Location");
		assertEquals(0, coloured(view));
		for (Component c : ping.getMenuComponents())
			if ("Red".equals(((JMenuItem) c).getText()))
				SwingUtilities.invokeAndWait(((JMenuItem) c)::doClick);
		// The await callback cannot throw checked exceptions, so painting failures are rethrown
		// unchecked.
		await("the ping on the map", () -> {
			try {
				return coloured(view) > 0;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
