/*
 * Drives a live judge's feature-target view with synthetic mouse events on the judge's map. The
 * show helper builds a behavior in progress around a feature usage, puts the view in its own frame
 * and starts selection on the Swing thread. The mouse and click helpers then press map cells at
 * their centres. One test picks creatures by clicking them and removes them again; the other
 * places burst templates from a limited count and follows the remaining count down to zero.
 * Effects that arrive later are polled with Gui.await, which treats null as not yet.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.view.CreatureStatusView;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.ralvavia.temp_extraction.feature.library.ui.FeatureTargetView;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateCount;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Picking the targets of a feature on the judge's map: the creatures clicked, or those under the
 * templates placed.
 */
class FeatureTargetTest {
	/**
	 * Sends one mouse event of the given id to the centre of the map cell at, inside invokeAndWait
	 * so it is handled on the event thread before this returns. Only a press carries the button-1
	 * down mask; moves and releases carry none. For a cell with x 32 and width 16, the event lands
	 * at x 40.
	 */
	static void mouse(GenericMapView<?> view, int id, Point at) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = view.getCellBounds(at.x, at.y);
			int mask = MouseEvent.MOUSE_PRESSED == id ? InputEvent.BUTTON1_DOWN_MASK : 0;
			view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask, cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * Only a press and a release reach the view, on the same cell; no MOUSE_CLICKED event is sent.
	 */
	static void click(GenericMapView<?> view, Point at) throws Exception {
		mouse(view, MouseEvent.MOUSE_PRESSED, at);
		mouse(view, MouseEvent.MOUSE_RELEASED, at);
	}

	/**
	 * Shows the view of a feature cast by the caster with the usage, and starts the selection.
	 */
	private static FeatureTargetView show(DM dm, CreatureInPlay caster, FeatureUsage usage) throws Exception {
		FeatureBehavior behavior = new FeatureBehavior();
		behavior.setFeatureUsage(usage);
		FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(caster, "Bolt", "casts", behavior, "judge");
		// The view is created inside the event-thread task, so a reference carries it out of the
		// lambda; invokeAndWait has returned before it is read.
		AtomicReference<FeatureTargetView> view = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			view.set(new FeatureTargetView(dm, inProgress, new ArrayList<>()));
			JFrame frame = new JFrame("Targets");
			frame.add(view.get().getView());
			frame.pack();
			frame.setVisible(true);
			// Selection starts only after the frame is packed and visible, within the same
			// event-thread task.
			view.get().runSelection();
		});
		return view.get();
	}

	private static JLabel label(String text) {
		// Both the exact text and isShowing must match, so a label left in an earlier test's frame
		// is skipped; null means not found, which await keeps polling.
		return Gui.find(JLabel.class, l -> text.equals(l.getText()) && l.isShowing());
	}

	@Test
	void clickedCreaturesBecomeRowsWhoseIconOpensTheCreatureAndWhoseXDropsIt() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		CreatureInPlay goblin = CreatureSheetTest.create(dm, "Goblin", true);
		FeatureTargetView view = show(dm, orc, new FeatureUsage());
		GenericMapView<?> map = dm.accessMapView();

		// The goblin is clicked twice so that the size check below proves a creature becomes a
		// target only once.
		click(map, goblin.getLocation());
		click(map, goblin.getLocation());
		await("the goblin's row", () -> label("Goblin"));
		assertEquals(1, view.accessTargets().size(), "a creature is a target once");
		assertFalse(dm.accessSelectedCreatures().isSelected(goblin), "picking targets selects nothing");
		// The usage here holds no template data, so a template broadcast must leave the single
		// target unchanged.
		SwingUtilities.invokeAndWait(() -> dm.accessBroadcaster_DeclareTarget().broadcastTemplatePlaced(new MapTemplate()));
		assertEquals(1, view.accessTargets().size(), "a feature without templates ignores templates placed");

		// Gui.find returns the first showing status view in window order, which is taken as the
		// goblin's row icon.
		CreatureStatusView icon = Gui.find(CreatureStatusView.class, c -> c.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 4, 4, 1, false, MouseEvent.BUTTON1));
			icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 4, 4, 1, false, MouseEvent.BUTTON1));
		});
		// Pressing the icon shows up as the goblin being selected on the judge, so the probe
		// returns the goblin only once that holds.
		await("the goblin opened", () -> dm.accessSelectedCreatures().isSelected(goblin) ? goblin : null);

		// The x button is looked up only in the icon's window, so an x in another open frame is
		// not pressed.
		SwingUtilities.invokeAndWait(() -> Gui.find(AbstractButton.class, b -> "x".equals(b.getText()) && b.isShowing() && SwingUtilities.getWindowAncestor(b) == SwingUtilities.getWindowAncestor(icon)).doClick());
		assertTrue(view.isEmpty());

		// After cleanup, a click on the orc must add nothing, since the view no longer declares
		// targets from the map.
		SwingUtilities.invokeAndWait(view::cleanup);
		click(map, orc.getLocation());
		assertTrue(view.isEmpty(), "after cleanup the map declares no targets");
	}

	@Test
	void placedTemplatesTargetTheCreaturesBeneathUntilTheCountIsSpent() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		CreatureInPlay goblin = CreatureSheetTest.create(dm, "Goblin", true);
		// The goblin is moved to cell (8, 8) so that a burst placed on it does not reach the orc.
		SwingUtilities.invokeAndWait(() -> goblin.setLocation(new Point(8, 8)));
		MapTemplate burst = new MapTemplate();
		burst.setVector(new Point(1, 1));
		MapTemplateDataHolder holder = new MapTemplateDataHolder();
		// A count of 2 lets the feature place two bursts, shown as the labels "2" and "/ 2" before
		// any is placed.
		holder.getTemplates().add(new MapTemplateCount(burst, 2));
		FeatureUsage usage = new FeatureUsage();
		usage.setTemplateDataHolder(holder);
		FeatureTargetView view = show(dm, orc, usage);
		GenericMapView<?> map = dm.accessMapView();
		await("2 of 2 left", () -> null != label("2") && null != label("/ 2") ? view : null);

		Point at = goblin.getLocation();
		// The pointer moves onto the cell before the click, as it would when a user reaches the
		// cell.
		mouse(map, MouseEvent.MOUSE_MOVED, at);
		click(map, at);
		await("the goblin targeted", () -> view.accessTargets().contains(goblin) ? view : null);
		await("1 left", () -> label("1"));
		// One burst placed puts exactly one template on the current map.
		assertEquals(1, dm.accessMaps().accessCurrentMap().getTemplates().size());
		assertFalse(view.accessTargets().contains(orc), "the orc stands away from the burst");

		// placing re-armed the tool: a second burst on the orc spends the last one
		mouse(map, MouseEvent.MOUSE_MOVED, orc.getLocation());
		click(map, orc.getLocation());
		await("both targeted", () -> view.accessTargets().contains(orc) ? view : null);
		await("none left", () -> label("0"));

		// Cancel empties the targets, takes both templates off the map and brings the remaining
		// count back to 2.
		SwingUtilities.invokeAndWait(() -> Gui.find(AbstractButton.class, b -> "Cancel".equals(b.getText()) && b.isShowing()).doClick());
		assertTrue(view.isEmpty());
		assertTrue(dm.accessMaps().accessCurrentMap().getTemplates().isEmpty(), "Clear takes the templates off the map");
		await("2 left again", () -> label("2"));
	}
}
