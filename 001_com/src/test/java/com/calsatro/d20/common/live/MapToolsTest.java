/*
 * Drives the judge's map tools while a player is joined and checks what reaches the player's copy
 * of the map. One judge, one player and the judge's map view are set up once and shared by every
 * test, so each test works on its own cells of the same map. Mouse events are built by hand at
 * cell centres: choose right-clicks and picks a popup item, and fx finds JavaFX nodes inside a
 * Swing JFXPanel. Anything sent to the player is checked by awaiting the player's map model, since
 * it arrives asynchronously.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.console.Console_MapMarker;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.MapResizer;
import com.calsatro.d20.pc.PC;
import com.mesamundi.jfx.thread.JFXThread;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The judge's map tools, a player joined: markers, lights, floor paint, creature transfer and map
 * resize.
 */
class MapToolsTest {
	/**
	 * The hosted judge, the joined player and the judge's map view, set once before all tests and
	 * shared by all.
	 */
	private static DM _dm;
	private static PC _pc;
	private static GenericMapView<DMMapModel> _view;

	@BeforeAll
	static void host() throws Exception {
		_dm = new DM();
		_pc = Gui.hostAndJoin(_dm, "Maps");
		await("the blank map", () -> _dm.accessMaps().accessCurrentMap());
		_view = _dm.accessMapViewNative();
		// Sends the game to the player, whose map the setup then waits for.
		_dm.broadcastGame();
		await("the player's map", () -> _pc.accessMapView().accessMap());
	}

	private static DMMapModel map() {
		return _dm.accessMaps().accessCurrentMap();
	}

	/**
	 * The player's copy of the map, used to check that changes on the judge's side have arrived.
	 */
	private static GenericMapModel players() {
		return _pc.accessMapView().accessMap();
	}

	private static void mouse(int id, int x, int y, int button, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = _view.getCellBounds(x, y);
			// A release carries no button-down mask, while a press or drag carries button 1 or
			// button 3; Ctrl or Shift modifiers are added on top. For example, a left press with
			// Ctrl gives CTRL_DOWN_MASK plus BUTTON1_DOWN_MASK. Only button 3 events are flagged
			// as popup triggers.
			int mask = modifiers | (MouseEvent.MOUSE_RELEASED == id ? 0 : MouseEvent.BUTTON1 == button ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK);
			_view.dispatchEvent(new MouseEvent(_view, id, System.currentTimeMillis(), mask, cell.x + cell.width / 2, cell.y + cell.height / 2, 1, MouseEvent.BUTTON3 == button, button));
		});
	}

	/**
	 * A left press and release at the cell's centre, with the given modifiers.
	 */
	private static void click(int x, int y, int modifiers) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, modifiers);
	}

	/**
	 * Right-clicks the cell and chooses the path of items in the popup.
	 */
	private static void choose(int x, int y, String menu, String item) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3, 0);
		JMenu sub = await(menu, () -> Gui.find(JMenu.class, m -> menu.equals(m.getText())));
		for (Component c : sub.getMenuComponents())
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
				SwingUtilities.invokeAndWait(((JMenuItem) c)::doClick);
	}

	/**
	 * lookupAll("*") matches every node under the root, so this returns the first node of the type
	 * that passes the test, or null. The panel's scene must already be set.
	 */
	private static <T extends Node> T fx(JFXPanel panel, Class<T> type, java.util.function.Predicate<T> test) {
		for (Node n : panel.getScene().getRoot().lookupAll("*"))
			if (type.isInstance(n) && test.test(type.cast(n)))
				return type.cast(n);
		return null;
	}

	@Test
	void aMarkerIsCreatedInTheEditor() throws Exception {
		Console_MapMarker console = _dm.accessMenu().accessTools("Game Tools").accessConsole(Console_MapMarker.class);
		SwingUtilities.invokeAndWait(console::activate);
		Gui.click(Gui.button("New"));
		// The editor is ready once its panel has a scene that holds an OK button.
		JFXPanel editor = await("the editor", () -> Gui.find(JFXPanel.class, p -> null != p.getScene() && null != fx(p, Button.class, b -> "OK".equals(b.getText()))));
		JFXThread.runSafeWait(() -> {
			// The name box is the text field at row 0, column 1 of the editor's grid.
			fx(editor, TextField.class, t -> Integer.valueOf(0).equals(GridPane.getRowIndex(t)) && Integer.valueOf(1).equals(GridPane.getColumnIndex(t))).setText("Door");
			fx(editor, Button.class, b -> "OK".equals(b.getText())).fire();
		});
		await("the marker", () -> map().accessMarkers().stream().filter(m -> "Door".equals(m.getName())).findFirst().orElse(null));

		// Creating the marker through the editor must add exactly one marker.
		assertEquals(1, map().accessMarkers().size(), "one marker");

		MapMarker door = map().accessMarkers().get(0);
		// editMarker replaces the scene, so the old scene is kept to tell when the edit form has
		// taken its place.
		javafx.scene.Scene created = editor.getScene();
		SwingUtilities.invokeAndWait(() -> console.editMarker(door));
		TextField name = await("the edited name", () -> created == editor.getScene() ? null : fx(editor, TextField.class, t -> "Door".equals(t.getText())));
		JFXThread.runSafeWait(() -> name.setText(""));
		// This OK is fired without waiting, since the error dialog it raises is then awaited
		// separately.
		JFXThread.runSafe(() -> fx(editor, Button.class, b -> "OK".equals(b.getText())).fire());
		// The error is found as any JavaFX window whose root is a DialogPane; its details hold the
		// message.
		DialogPane error = await("the error", () -> javafx.stage.Window.getWindows().stream().map(w -> w.getScene().getRoot()).filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null));
		JFXThread.runSafeWait(() -> {
			assertTrue(((TextArea) error.getExpandableContent()).getText().contains("Enter a name and try again."));
			((Button) error.lookupButton(ButtonType.OK)).fire();
		});
		JFXThread.runSafeWait(() -> {
			name.setText("Gate");
			fx(editor, Button.class, b -> "OK".equals(b.getText())).fire();
		});
		// The same marker object must be renamed and the count must stay at 1, so saving an edit
		// does not add a second marker.
		await("the rename", () -> "Gate".equals(door.getName()) && 1 == map().accessMarkers().size() ? door : null);
	}

	@Test
	void lightsArePlacedAtTheVertexToggledFromTheirPopupAndFollowTheirMob() throws Exception {
		// The light item's text is built from the two formatted unit values. A click on cell (14,
		// 14) must place the light on vertex (15, 15).
		choose(14, 14, "Place Light", _dm.formatUnits(2) + " / " + _dm.formatUnits(4));
		Light light = await("the light", () -> map().getLights().isEmpty() ? null : map().getLights().getLast());
		assertEquals(new Point2D.Double(15, 15), light.getPosition(), "the vertex nearest the click");

		// With the fog-of-war instrument active, a right-click on the light's own pixel opens the
		// light's popup rather than the map menu.
		SwingUtilities.invokeAndWait(() -> _dm.accessMapConsoleView().assignInstrument(_dm.peekFowInstrument()));
		// These clicks go to the vertex's exact pixel, not to a cell centre.
		Point at = _view.resolvePixelLocationFromMapLocation(light.getPosition());
		SwingUtilities.invokeAndWait(() -> {
			_view.dispatchEvent(new MouseEvent(_view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true, MouseEvent.BUTTON3));
			_view.dispatchEvent(new MouseEvent(_view, MouseEvent.MOUSE_RELEASED, 0, 0, at.x, at.y, 1, true, MouseEvent.BUTTON3));
		});
		JMenuItem disable = await("the light's popup", () -> Gui.find(JMenuItem.class, i -> "Disable".equals(i.getText())));
		assertTrue(null != Gui.find(JMenuItem.class, i -> "Owner".equals(i.getText())), "Owner/Public reads the flag it toggles");
		SwingUtilities.invokeAndWait(disable::doClick);
		assertFalse(light.isVisible());
		// The instrument is cancelled so that later tests start with no tool active.
		SwingUtilities.invokeAndWait(() -> _dm.accessMapConsoleView().cancelInstrument());

		// Once the light is tethered to creature 21, moving the creature to cell (6, 7) must move
		// the light to that cell's centre, (6.5, 7.5).
		CreatureInPlay torchbearer = new CreatureInPlay(21, new CreatureTemplate(), null, null);
		SwingUtilities.invokeAndWait(() -> {
			map().addCreature(torchbearer, new Point(3, 3));
			torchbearer.getTethers().add(light);
			_view.assignMobLocation(torchbearer, new Point(6, 7));
		});
		assertEquals(new Point2D.Double(6.5, 7.5), light.getPosition());
	}

	@Test
	void aPlacedLightItsFogOfWarEditAndAPaintStrokeReachThePlayerAtOnce() throws Exception {
		// A click on cell (4, 4) must put the light on vertex (5, 5), and the player's map must
		// show a light there.
		choose(4, 4, "Place Light", _dm.formatUnits(1) + " / -");
		Point2D.Double vertex = new Point2D.Double(5, 5);
		await("the player's light", () -> players().getLights().stream().anyMatch(l -> vertex.equals(l.getPosition())));

		SwingUtilities.invokeAndWait(() -> _dm.accessMapConsoleView().assignInstrument(_dm.peekFowInstrument()));
		Point at = _view.resolvePixelLocationFromMapLocation(vertex);
		SwingUtilities.invokeAndWait(() -> {
			_view.dispatchEvent(new MouseEvent(_view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true, MouseEvent.BUTTON3));
			_view.dispatchEvent(new MouseEvent(_view, MouseEvent.MOUSE_RELEASED, 0, 0, at.x, at.y, 1, true, MouseEvent.BUTTON3));
		});
		JMenuItem disable = await("the light's popup", () -> Gui.find(JMenuItem.class, i -> "Disable".equals(i.getText())));
		SwingUtilities.invokeAndWait(disable::doClick);
		// Disabling the light must remove it from the player's map, not just dim it on the
		// judge's.
		await("the light off the player's map", () -> players().getLights().stream().noneMatch(l -> vertex.equals(l.getPosition())));
		SwingUtilities.invokeAndWait(() -> _dm.accessMapConsoleView().cancelInstrument());

		Console_ColorPainter painter = _dm.accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class);
		// Paint index 33 is dragged from cell (5, 9) to (6, 9); the floor array is indexed [y][x],
		// so the player must see it at [9][5] and [9][6].
		SwingUtilities.invokeAndWait(() -> painter.assignPaint((short) 33));
		mouse(MouseEvent.MOUSE_PRESSED, 5, 9, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 6, 9, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, 6, 9, MouseEvent.BUTTON1, 0);
		await("the stroke on the player's map", () -> 33 == players().peekFloor0()[9][5] && 33 == players().peekFloor0()[9][6]);
		SwingUtilities.invokeAndWait(() -> _dm.accessMapConsoleView().cancelInstrument());
	}

	@Test
	void aMarkerPlacedFromTheMapMenuIsDeletedFromItsSubmenuOnBothSides() throws Exception {
		choose(8, 3, "Place Marker", MapMarker.Style.CIRCLE.name);
		MapMarker marker = await("the marker", () -> map().accessMarkers().stream().filter(m -> m.getName().startsWith("Circle")).findFirst().orElse(null));
		await("the player's marker", () -> players().accessMarkers().stream().anyMatch(m -> marker.getName().equals(m.getName())));
		choose(8, 3, "Map Marker", "Delete");
		await("the marker off the judge's map", () -> !map().accessMarkers().contains(marker));
		await("and off the player's", () -> players().accessMarkers().isEmpty());
	}

	@Test
	void aHiddenMarkerStaysInTheJudgesReachAndIsShownAgain() throws Exception {
		choose(8, 6, "Place Marker", MapMarker.Style.SQUARE.name);
		MapMarker marker = await("the marker", () -> map().accessMarkers().stream().filter(m -> m.getName().startsWith("Square")).findFirst().orElse(null));
		choose(8, 6, "Map Marker", "Hide");
		await("the marker off the player's map", () -> players().accessMarkers().stream().noneMatch(m -> marker.getName().equals(m.getName())));
		Console_MapMarker console = _dm.accessMenu().accessTools("Game Tools").accessConsole(Console_MapMarker.class);
		SwingUtilities.invokeAndWait(() -> {
			console.activate();
			console.hideModal();
		});
		assertTrue(null != Gui.find(console.getView(), JList.class, l -> ((DefaultListModel<?>) l.getModel()).contains(marker)), "Game Tools lists it");
		choose(8, 6, "Map Marker", "Show");
		await("the marker back on the player's map", () -> players().accessMarkers().stream().anyMatch(m -> marker.getName().equals(m.getName())));
		choose(8, 6, "Map Marker", "Delete");
		await("the marker off the judge's map", () -> !map().accessMarkers().contains(marker));
	}

	@Test
	void theFloorIsPaintedPickedAndFlooded() throws Exception {
		Console_ColorPainter painter = _dm.accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class);
		SwingUtilities.invokeAndWait(() -> painter.assignPaint((short) 16));
		mouse(MouseEvent.MOUSE_PRESSED, 12, 12, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 13, 12, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, 13, 12, MouseEvent.BUTTON1, 0);
		// peekFloor0 is the layer painted by default; this test also uses the layer read by
		// peekFloor once "paintCellsAbove" is on.
		short[][] above = map().peekFloor0();
		assertEquals(16, above[12][12]);
		assertEquals(16, above[12][13]);

		// A Ctrl-click picks the colour under the cell. The second Ctrl-click sets the painter
		// back to 16 after it was switched to 80, so the plain click paints 16 at (15, 15).
		click(12, 12, InputEvent.CTRL_DOWN_MASK);
		SwingUtilities.invokeAndWait(() -> painter.assignPaint((short) 80));
		click(12, 12, InputEvent.CTRL_DOWN_MASK);
		click(15, 15, 0);
		assertEquals(16, map().peekFloor0()[15][15], "Ctrl-click picked the colour under it");

		SwingUtilities.invokeAndWait(() -> painter.assignPaint((short) 80));
		// A Shift-click floods from (12, 12) with 80, changing the 16 at (12, 13) but not the 16
		// at (15, 15).
		click(12, 12, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(80, map().peekFloor0()[12][13], "the flood fills the painted area");
		assertEquals(16, map().peekFloor0()[15][15], "and stops at its edge");

		// With "paintCellsAbove" on, the stroke lands in the peekFloor layer and leaves floor0 at
		// 0. The preference is switched back off so that later tests paint as before.
		_dm.accessPreferences().assignBoolean("paintCellsAbove", true);
		click(20, 20, 0);
		assertEquals(80, map().peekFloor()[20][20]);
		assertEquals(0, map().peekFloor0()[20][20]);
		_dm.accessPreferences().assignBoolean("paintCellsAbove", false);
		SwingUtilities.invokeAndWait(() -> _dm.accessMapConsoleView().cancelInstrument());
	}

	@Test
	void limboCreaturesAreDroppedKeepingTheirSpacingAndTheMapGrows() throws Exception {
		// Two limbo creatures, 31 at (2, 2) and 32 at (4, 1), so 32 sits at an offset of (+2, -1)
		// from 31.
		CreatureInPlay a = new CreatureInPlay(31, new CreatureTemplate(), null, new Point(2, 2));
		CreatureInPlay b = new CreatureInPlay(32, new CreatureTemplate(), null, new Point(4, 1));
		a.setInLimbo(true);
		b.setInLimbo(true);
		SwingUtilities.invokeAndWait(() -> {
			_dm.accessGameNative().getPassives().add(a);
			_dm.accessGameNative().getPassives().add(b);
		});
		// The transfer is offered by the map popup and then places the group with the next left
		// click.
		mouse(MouseEvent.MOUSE_PRESSED, 11, 11, MouseEvent.BUTTON3, 0);
		mouse(MouseEvent.MOUSE_RELEASED, 11, 11, MouseEvent.BUTTON3, 0);
		JMenuItem transfer = await("the transfer", () -> Gui.find(JMenuItem.class, i -> "Transfer Creatures in Limbo".equals(i.getText())));
		SwingUtilities.invokeAndWait(transfer::doClick);
		click(12, 16, 0);
		// Dropping at (12, 16) keeps the offset: 32 lands at 12 + 2 and 16 - 1, which is (14, 15),
		// and leaves limbo.
		assertEquals(new Point(12, 16), a.getLocation());
		assertEquals(new Point(14, 15), b.getLocation());
		assertFalse(b.inLimbo());
		await("the creatures on the player's map", () -> 2 == players().getCreatures().stream().filter(c -> 31 == c.getUIN() || 32 == c.getUIN()).count());

		Light light = new Light();
		light.setPosition(new Point2D.Double(12, 16));
		SwingUtilities.invokeAndWait(() -> map().getLights().add(light));
		Dimension size = map().getSize();
		// The resize runs on the event thread, with checked exceptions rethrown unchecked.
		SwingUtilities.invokeAndWait(() -> {
			try {
				MapResizer.resize(map(), new Dimension(size.width + 4, size.height + 2), MapResizer.Mode.C);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(new Dimension(size.width + 4, size.height + 2), map().getSize());
		// Growing by 4 columns and 2 rows in mode C moves creatures and lights by (2, 1): creature
		// 31 goes from (12, 16) to (14, 17), and the light at (12, 16) goes with it.
		assertEquals(new Point(14, 17), a.getLocation());
		assertEquals(new Point2D.Double(14, 17), light.getPosition(), "the lights move with the rest");
	}
}
