/*
 * Tests the map's default tool by sending synthetic mouse events straight to a map view on the
 * event thread. mouse aims each event at the pixel centre of a grid cell, and drag chains a press,
 * a drag and a release through it. The judge's test moves a creature, selects by click and by
 * rubber band, and pans with the right button. The initiative test adds diagonal costs across
 * three separate moves. The player's test builds its game and public map locally with no judge
 * running, then reads the refusal from the player's game log.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.pc.PC;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;

import org.junit.jupiter.api.Test;

/**
 * The Mover, the map's default tool: selecting, moving and panning as the judge, and a player's
 * right click on a creature he does not command.
 */
class MoverTest {
	/**
	 * Builds a bare creature from a template with only a name and an owner. The judge's creatures
	 * here pass a null owner, and the last test sets one to give the player a creature he does not
	 * command.
	 */
	private static CreatureInPlay creature(long uin, String name, String owner) {
		CreatureTemplate template = new CreatureTemplate();
		template.setName(name);
		template.setOwner(owner);
		return new CreatureInPlay(uin, template, null, null);
	}

	/**
	 * Sends the mouse event to the view at the centre of the cell, as the mouse would.
	 */
	private static void mouse(GenericMapView<?> view, int id, int x, int y, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The cell's pixel bounds depend on the view's current focus and zoom, so they are
			// read inside the same event-thread task that dispatches the event.
			Rectangle cell = view.getCellBounds(x, y);
			// A release carries no button-down mask because the button is up by then. A press or
			// drag carries BUTTON1_DOWN_MASK for the left button and BUTTON3_DOWN_MASK for any
			// other.
			int mask = MouseEvent.MOUSE_RELEASED == id ? 0 : (MouseEvent.BUTTON1 == button ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK);
			// The event lands at the cell's centre. For a cell at x 40 with width 20, the event's
			// x is 50.
			view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask, cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false, button));
		});
	}

	/**
	 * Each mouse call blocks in invokeAndWait, so the press has been handled before the drag and
	 * the drag before the release.
	 */
	static void drag(GenericMapView<?> view, Point from, Point to, int button) throws Exception {
		mouse(view, MouseEvent.MOUSE_PRESSED, from.x, from.y, button);
		mouse(view, MouseEvent.MOUSE_DRAGGED, to.x, to.y, button);
		mouse(view, MouseEvent.MOUSE_RELEASED, to.x, to.y, button);
	}

	@Test
	void theJudgeMovesSelectsAndPans() throws Exception {
		DM dm = new DM();
		dm.preventPlayerConnections();
		dm.assignCampaign(new CampaignBootstrap_DM(Files.createTempDirectory("campaign").toFile()));
		dm.doAppInit(null, false);
		DMMapModel map = await("the blank map", () -> dm.accessMaps().accessCurrentMap());
		GenericMapView<DMMapModel> view = dm.accessMapViewNative();
		CreatureInPlay goblin = creature(7, "Goblin", null);
		// The goblin starts at (14, 14), two cells left of where the drag ends.
		SwingUtilities.invokeAndWait(() -> map.addCreature(goblin, new Point(14, 14)));

		// The press and drag are sent without a release, so the test can look at the creature and
		// the drop bar while the move is still pending.
		mouse(view, MouseEvent.MOUSE_PRESSED, 14, 14, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_DRAGGED, 16, 14, MouseEvent.BUTTON1);
		assertEquals(new Point(16, 14), goblin.getLocation(), "the sketch");
		JLabel bar = await("the drop bar", () -> Gui.find(JLabel.class, l -> null != l.getText() && l.getText().contains("Goblin")));
		// The bar names the creature, says it moves, and shows two cells of distance in the
		// judge's units, from (14, 14) to (16, 14).
		assertTrue(bar.getText().contains("moves") && bar.getText().contains(dm.formatUnits(2)), bar.getText());
		// The release commits the move. Outside initiative no movement stays on the creature
		// afterwards.
		mouse(view, MouseEvent.MOUSE_RELEASED, 16, 14, MouseEvent.BUTTON1);
		assertEquals(new Point(16, 14), goblin.getLocation());
		assertNull(goblin.getMovement(), "outside initiative the move is done");
		assertTrue(dm.accessSelectedCreatures().isSelected(goblin));

		// A press and release on the same empty cell, (10, 10), counts as a click on nothing.
		drag(view, new Point(10, 10), new Point(10, 10), MouseEvent.BUTTON1);
		assertFalse(dm.accessSelectedCreatures().isSelected(goblin), "a click on nothing clears the selection");
		// Dragging from (18, 18) to (12, 12) spans a box that holds the goblin at (16, 14).
		drag(view, new Point(18, 18), new Point(12, 12), MouseEvent.BUTTON1);
		assertTrue(dm.accessSelectedCreatures().isSelected(goblin), "the rubber band");

		// The focus is copied so the comparison after the pan is made against the value from
		// before it.
		Point focus = new Point(map.getViewState().getFocus());
		// Dragging the map two cells right with the right button moves the focus to a smaller x
		// and leaves the goblin where it was.
		drag(view, new Point(12, 12), new Point(14, 12), MouseEvent.BUTTON3);
		assertTrue(map.getViewState().getFocus().x < focus.x, "a right drag pans");
		assertEquals(new Point(16, 14), goblin.getLocation());
	}

	@Test
	void duringInitiativeEverySecondDiagonalCostsExtraAcrossTheMoves() throws Exception {
		// The current map is read without await here, right after the host returns.
		DM dm = CreatureMenuTest.host();
		DMMapModel map = dm.accessMaps().accessCurrentMap();
		GenericMapView<DMMapModel> view = dm.accessMapViewNative();
		CreatureInPlay kobold = creature(8, "Kobold", null);
		SwingUtilities.invokeAndWait(() -> map.addCreature(kobold, new Point(12, 12)));
		// Both switches are needed before moving: diagonals counted as extra, and the game in
		// initiative, so the moves add up for the turn.
		dm.assignCountDiagonalAsExtra(true);
		dm.accessGameNative().setInInit(true);

		// one diagonal step per move: the second costs two, the third one
		drag(view, new Point(12, 12), new Point(13, 13), MouseEvent.BUTTON1);
		// After two moves the kobold has spent 1 + 2 = 3. The third diagonal costs 1 more, which
		// gives the 4 expected below.
		drag(view, new Point(13, 13), new Point(14, 14), MouseEvent.BUTTON1);
		// The third move is held before release so the running total can be read from the drop
		// bar.
		mouse(view, MouseEvent.MOUSE_PRESSED, 14, 14, MouseEvent.BUTTON1);
		mouse(view, MouseEvent.MOUSE_DRAGGED, 15, 15, MouseEvent.BUTTON1);
		JLabel bar = await("the drop bar", () -> Gui.find(JLabel.class, l -> null != l.getText() && l.getText().contains("Kobold")));
		assertTrue(bar.getText().contains(dm.formatUnits(4)), bar.getText());
		mouse(view, MouseEvent.MOUSE_RELEASED, 15, 15, MouseEvent.BUTTON1);
		assertEquals(new Point(15, 15), kobold.getLocation());
		// In initiative the movement stays on the creature, and resolveDistance(true) gives the
		// whole turn's cost of 4.
		assertEquals(4, kobold.getMovement().resolveDistance(true), "the move kept for the turn");
	}

	@Test
	void aPlayerIsToldHeDoesNotCommandAnotherPlayersCreature() throws Exception {
		// The judge's side is only models here: a game, a 20 by 20 map, and a wolf that the player
		// alice owns, placed on the map and added to the game's passives.
		GameModel game = new GameModel();
		DMMapModel map = new DMMapModel(1L, "Hall", new Dimension(20, 20));
		CreatureInPlay wolf = creature(9, "Wolf", "alice");
		map.addCreature(wolf, new Point(5, 5));
		game.getPassives().add(wolf);

		PC pc = new PC();
		pc.assignUsername("bob");
		// The map is built as bob sees it, and bob is the username given to this player.
		PublicMapModel shown = map.buildPublicMapModel("bob");
		// Assigning the game and showing the map touch Swing, so both run on the event thread. The
		// game is built with "feet" as its units.
		SwingUtilities.invokeAndWait(() -> {
			pc.assignGame(game.buildPublicGameModel("feet", false, null, null, null));
			pc.accessMapConsoleViewNative().populateAndShowMap(shown);
		});
		GenericMapView<PublicMapModel> view = pc.accessMapConsoleViewNative().accessMapView();
		// A right press and release on the wolf's cell, (5, 5), asks for a creature that bob does
		// not command.
		mouse(view, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3);
		mouse(view, MouseEvent.MOUSE_RELEASED, 5, 5, MouseEvent.BUTTON3);
		// The refusal is the newest entry in the player's game log. Its tokens are written into a
		// styled document to get plain text, which is trimmed before comparing.
		GameLogEntry last = pc.accessGameLog().accessEntries().get(pc.accessGameLog().accessEntries().size() - 1);
		DefaultStyledDocument text = new DefaultStyledDocument();
		for (GameLogEntryToken token : last.accessTokens())
			token.appendTo(text);
		assertEquals("You do not command this Creature.", text.getText(0, text.getLength()).trim());
	}
}
