/*
 * Drives the judge's decision windows, and once a player's, through Swing and JavaFX to check how
 * applying a feature plays out. The feature is applied from a creature's pool, as a spell, from a
 * trigger, and as the judge's own feature from the map menu. Each test hosts a game and builds
 * creatures, traits and pools directly on their templates. It then clicks through menus, collapsed
 * rows and buttons, and waits for labels, windows or pool charges to change. Swing components are
 * touched through SwingUtilities and JavaFX nodes through fx, so each toolkit is driven on its own
 * thread.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateCount;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The decisions that apply a feature: from a creature's pool, as a spell, and the judge's own.
 */
class FeatureDecisionTest {
	/**
	 * The label of the text among the judge's decisions.
	 */
	private static JLabel label(DM dm, String text) {
		// Gives null when no decision window is showing, so a lookup made before the window opens
		// yields null instead of throwing on a missing container.
		JDialog decisions = decisions(dm);
		return null == decisions ? null : Gui.find(decisions, JLabel.class, l -> text.equals(l.getText()));
	}

	/**
	 * Takes the first choice the menu's question offers.
	 */
	private static void chooseFirst() throws Exception {
		// Waits for any showing option pane and then clicks only the OK button that descends from
		// it. An OK in the decision window itself is never taken by mistake.
		JOptionPane pane = await("the choice", () -> Gui.find(JOptionPane.class, p -> p.isShowing()));
		Gui.click(Gui.find(AbstractButton.class, b -> "OK".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, pane)));
	}

	private static int count(Container c, String text) {
		// Counts this container when it is a label with exactly the text, then adds the counts of
		// its child containers. JLabel is itself a Container, so labels at any depth are reached.
		int n = c instanceof JLabel && text.equals(((JLabel) c).getText()) ? 1 : 0;
		for (java.awt.Component child : c.getComponents())
			if (child instanceof Container)
				n += count((Container) child, text);
		return n;
	}

	/**
	 * The judge's window of decisions, when showing.
	 */
	private static JDialog decisions(DM dm) {
		// Matching on the owner as well as the title keeps a player's "Decisions" window, open in
		// the same JVM, from being taken for the judge's.
		return Gui.find(JDialog.class, d -> "Decisions".equals(d.getTitle()) && d.getOwner() == dm.accessFrame());
	}

	private static boolean decisionsShowing(DM dm) {
		return null != decisions(dm);
	}

	/**
	 * Clicks the component as the decision's collapsed views are clicked.
	 */
	private static void press(JComponent c) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Press and release are dispatched straight to the component on the event thread, at
			// point (2, 2) with a click count of 1. The release carries no button mask because the
			// button is no longer down.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static CreatureInPlay orcWithBolt(DM dm, int charges) throws Exception {
		// Builds an orc whose template carries a "Wand" trait with one charge pool, constructed
		// with 3 and then set to the given charges, in which the feature Bolt costs 1. With
		// charges 1, one use leaves the pool at 0.
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		GenericTrait trait = new GenericTrait();
		trait.setName("Wand");
		Pool pool = new Pool(PoolUsageTypes.CHARGE, 3);
		pool.setRemainingCharges(charges);
		pool.getCosts().put(new Feature("Bolt"), 1);
		trait.getPools().add(pool);
		orc.getTemplate().getTraits().put("Wand", trait);
		return orc;
	}

	/**
	 * Uses the orc's first feature and opens the decision's "Cast as" row.
	 */
	private static void openCastAs(DM dm, CreatureInPlay orc) throws Exception {
		// The collapsed overcast row of a fresh Bolt reads "Level: 0, Cost: 1", the pool's cost.
		// Pressing the label's parent panel, not the label, expands it.
		CreatureMenuTest.pick(dm, orc, "Choose Feature");
		chooseFirst();
		press((JComponent) await("the overcast", () -> label(dm, "Level: 0, Cost: 1")).getParent());
	}

	/**
	 * Traces one charge. The level goes from 0 to 1, marked with an asterisk as changed, and OK
	 * All spends the single charge. The next use from the now empty pool stops with a message and
	 * opens no decision.
	 */
	@Test
	void aPoolFeatureOpensItsApplyDecisionWhoseOvercastMarksTheLevelAndAnExhaustedPoolStops() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = orcWithBolt(dm, 1);

		CreatureMenuTest.pick(dm, orc, "Choose Feature");
		chooseFirst();
		await("the Apply decision", () -> label(dm, "Apply Feature"));
		JLabel collapsed = await("the overcast", () -> label(dm, "Level: 0, Cost: 1"));

		// Pressing the collapsed row opens the level and cost editor. One click on the up button
		// raises the level to 1, and OK folds the row back up as "Level: 1*".
		press((JComponent) collapsed.getParent());
		AbstractButton up = await("the level tumbler", () -> Gui.find(decisions(dm), AbstractButton.class, b -> "\u25b2".equals(b.getText())));
		SwingUtilities.invokeAndWait(up::doClick);
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		await("the level marked", () -> label(dm, "Level: 1*, Cost: 1"));

		// With one charge left and a cost of 1, committing takes the pool from 1 to 0. The wait
		// covers the debit landing after the window closes.
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK All".equals(b.getText())).doClick());
		await("the decision done", () -> decisionsShowing(dm) ? null : dm);
		Pool pool = orc.getTemplate().getTraits().get("Wand").getPools().get(0);
		await("the charge spent", () -> 0 == pool.getRemainingCharges() ? pool : null);

		// The preference is set before the second use, so choosing Bolt from the empty pool shows
		// "Pool is exhausted!" instead of a decision. The message window is disposed rather than
		// answered.
		dm.accessPreferences().assignBoolean("autoStopFeatureUsage", true);
		CreatureMenuTest.pick(dm, orc, "Choose Feature");
		chooseFirst();
		JOptionPane exhausted = await("the pool exhausted", () -> Gui.find(JOptionPane.class, p -> p.isShowing() && "Pool is exhausted!".equals(p.getMessage())));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(exhausted).dispose());
		assertTrue(!decisionsShowing(dm));
	}

	/**
	 * Sets the orc's spells at level 3 and casts one through the Spell menu, then discards it. It
	 * then opens the judge's own Apply Feature from the map menu, whose caster is no creature.
	 */
	@Test
	void aSpellCastOpensApplySpellAtItsLevelAndTheJudgesOwnFeatureHasNoCaster() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		orc.getTemplate().setSpells(3, 2, 2);

		CreatureMenuTest.pick(dm, orc, "Spell");
		chooseFirst();
		await("the Apply Spell decision", () -> label(dm, "Apply Spell"));
		await("its level", () -> label(dm, "Level: 3, Cost: 1"));
		// Right after the choice, before any commit, the first entry for level 3 of the spells set
		// as (3, 2, 2) reads 1.
		assertEquals(1, orc.getTemplate().getSpells(3)[0]);
		// The "x" button discards the decision, and the wait passes only once no judge's decision
		// window remains.
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "x".equals(b.getText())).doClick());
		await("the decision discarded", () -> decisionsShowing(dm) ? null : dm);

		// The map menu is opened at (0, 0) and its item clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			JMenuItem item = CreatureMenuTest.item(dm.accessMapMenu(new Point(0, 0)), "Apply Feature");
			item.doClick();
		});
		await("the judge's Apply decision", () -> label(dm, "Apply judge feature "));
		Container banner = await("the banner", () -> label(dm, "?"));
		assertTrue(banner.isShowing(), "the caster of UIN 0 is no creature in play");
	}

	/**
	 * The behaviour's default effects are replaced by one OnEnter and one OnExit effect, and only
	 * the goblin is assigned, as an OnEnter target. Reviewing the OnEnter decision must then list
	 * a single effect row, targeting the goblin.
	 */
	@Test
	void aTriggerOpensApplyTriggerWhoseReviewHoldsOnlyTheEffectsOfThatTrigger() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		CreatureInPlay goblin = CreatureSheetTest.create(dm, "Goblin", true);
		FeatureBehavior behavior = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		behavior.getFeatureEffects().clear();
		for (FeatureEffectTrigger trigger : new FeatureEffectTrigger[] { FeatureEffectTrigger.OnEnter, FeatureEffectTrigger.OnExit }) {
			FeatureEffect effect = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
			effect.setTrigger(trigger);
			behavior.getFeatureEffects().add(effect);
		}
		FeatureBehaviorInProgress cloud = new FeatureBehaviorInProgress(orc, "Cloud", "Apply Feature", behavior, "judge");
		cloud.assignTriggeredTargets(List.of(goblin), FeatureEffectTrigger.OnEnter);

		// The trigger is passed along with the applied behaviour, and the decision's title carries
		// it: "Apply Orc feature OnEnter NONE".
		SwingUtilities.invokeAndWait(() -> dm.accessFeatureBehaviorManager().demandTriggeredDecision(new AppliedFeatureBehavior(cloud), FeatureEffectTrigger.OnEnter));
		await("the Apply Trigger decision", () -> label(dm, "Apply Orc feature OnEnter NONE"));
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "Review".equals(b.getText())).doClick());
		await("the OnEnter effect's decision", () -> label(dm, "Effect of Cloud OnEnter NONE"));
		await("its target", () -> label(dm, "Goblin"));
		// count walks the whole window, so a second row for the OnExit effect with the same text
		// would raise it to 2.
		assertEquals(1, count(decisions(dm), "Effect of Cloud OnEnter NONE"), "the OnExit effect gets no decision");
	}

	private static <T> T fx(Callable<T> call) throws Exception {
		// Runs the call on the JavaFX application thread and blocks the caller until it finishes,
		// for up to 20 seconds. Anything thrown there is carried back through the future, and get
		// rethrows it wrapped in an ExecutionException. A stalled FX thread ends in a
		// TimeoutException instead of a hung test.
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Reads the window list on the FX thread and gives the first showing window that passes the
	 * test, or null when none does, so the result can feed await. Checked exceptions from fx are
	 * wrapped so the helper can be called inside a lambda.
	 */
	private static javafx.stage.Window fxWindow(java.util.function.Predicate<javafx.stage.Window> test) {
		try {
			return fx(() -> javafx.stage.Window.getWindows().stream().filter(w -> w.isShowing() && test.test(w)).findFirst().orElse(null));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opening the editor from the effect text disables OK All. Hiding the editor asks "Overwrite
	 * original feature?", and answering Cancel enables OK All again.
	 */
	@Test
	void theEffectTextOpensTheFeatureEditorWhichAsksToOverwriteOnClosing() throws Exception {
		DM dm = CreatureMenuTest.host();
		SwingUtilities.invokeAndWait(() -> dm.accessFeatureBehaviorManager().createFeatureAsGm());
		// The effect text is found as the window's read-only text field. The null check on
		// decisions keeps the search from running before the window exists.
		JTextField text = await("the effect text", () -> null == decisions(dm) ? null : Gui.find(decisions(dm), JTextField.class, f -> !f.isEditable()));
		// OK All is taken before the editor opens so that the same button can be watched turning
		// disabled and enabled again.
		AbstractButton okAll = Gui.find(decisions(dm), AbstractButton.class, b -> "OK All".equals(b.getText()));
		press(text);
		javafx.stage.Window editor = await("the feature editor", () -> fxWindow(w -> w instanceof javafx.stage.Stage && "Feature: Feature".equals(((javafx.stage.Stage) w).getTitle())));
		await("no commit while editing", () -> okAll.isEnabled() ? null : okAll);
		// Hiding is posted without waiting, because the question it raises is awaited next from
		// this thread.
		Platform.runLater(editor::hide);
		DialogPane asked = (DialogPane) await("the question", () -> fxWindow(w -> w.getScene().getRoot() instanceof DialogPane)).getScene().getRoot();
		assertEquals("Overwrite original feature?", fx(asked::getContentText));
		fx(() -> {
			((Button) asked.lookupButton(ButtonType.CANCEL)).fire();
			return null;
		});
		await("commit again", () -> okAll.isEnabled() ? okAll : null);
	}

	/**
	 * Sets the editor's text field that holds the text to the new text.
	 */
	private static void edit(javafx.stage.Window editor, String text, String now) throws Exception {
		fx(() -> {
			// Replaces the text of the first editor text field whose current text equals the given
			// text. get throws when no field holds that text, and fx carries the failure back to
			// the caller. When several fields hold the same text, only the first in lookup order
			// changes.
			editor.getScene().getRoot().lookupAll(".text-field").stream().map(n -> (javafx.scene.control.TextField) n).filter(f -> text.equals(f.getText())).findFirst().get().setText(now);
			return null;
		});
	}

	/**
	 * Presses the editor's Save and answers its question with OK.
	 */
	private static void saveAndOverwrite(javafx.stage.Window editor) throws Exception {
		// The Save button is matched on its padded label, spaces included. Firing it is posted
		// with runLater rather than fx, so this thread does not wait on the action and can go on
		// to find the question dialog and answer OK in a separate fx call.
		Platform.runLater(() -> ((Button) editor.getScene().getRoot().lookupAll(".button").stream().filter(b -> b instanceof Button && "   Save   ".equals(((Button) b).getText())).findFirst().get()).fire());
		DialogPane asked = (DialogPane) await("the question", () -> fxWindow(w -> w.getScene().getRoot() instanceof DialogPane)).getScene().getRoot();
		fx(() -> {
			((Button) asked.lookupButton(ButtonType.OK)).fire();
			return null;
		});
	}

	/**
	 * A fresh judge feature's effect reads "Inert". In the editor "Inert" becomes "HP" and the
	 * amount "0" becomes "2d6", and after Save and overwrite the decision's effect text must
	 * mention 2d6.
	 */
	@Test
	void savingTheFeatureEditorRecalculatesTheDecisionsEffect() throws Exception {
		DM dm = CreatureMenuTest.host();
		SwingUtilities.invokeAndWait(() -> dm.accessFeatureBehaviorManager().createFeatureAsGm());
		JTextField text = await("the effect text", () -> null == decisions(dm) ? null : Gui.find(decisions(dm), JTextField.class, f -> !f.isEditable()));
		assertEquals("Inert", text.getText());
		press(text);
		javafx.stage.Window editor = await("the feature editor", () -> fxWindow(w -> w instanceof javafx.stage.Stage && "Feature: Feature".equals(((javafx.stage.Stage) w).getTitle())));
		edit(editor, "Inert", "HP");
		edit(editor, "0", "2d6");
		saveAndOverwrite(editor);
		await("the recalculated effect", () -> text.getText().contains("2d6") ? text : null);
	}

	/**
	 * The wand's Bolt has no behaviour of its own, yet its decision opens and the editor can be
	 * saved over it. The decision must keep the pool's cost row at Level 0, Cost 1, and OK All
	 * must still spend the single charge.
	 */
	@Test
	void thePoolsFeatureWithNoBehaviourOfItsOwnIsStillAppliedAndPaidAfterTheEditorsSave() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = orcWithBolt(dm, 1);
		CreatureMenuTest.pick(dm, orc, "Choose Feature");
		chooseFirst();
		press(await("the effect text", () -> null == decisions(dm) ? null : Gui.find(decisions(dm), JTextField.class, f -> !f.isEditable())));
		AbstractButton okAll = Gui.find(decisions(dm), AbstractButton.class, b -> "OK All".equals(b.getText()));
		javafx.stage.Window editor = await("the feature editor", () -> fxWindow(w -> w instanceof javafx.stage.Stage && "Feature: Feature".equals(((javafx.stage.Stage) w).getTitle())));
		await("no commit while editing", () -> okAll.isEnabled() ? null : okAll);
		saveAndOverwrite(editor);
		await("commit again", () -> okAll.isEnabled() ? okAll : null);
		// The check runs on the event thread, so the label lookup does not race the decision's
		// rebuild after the save.
		SwingUtilities.invokeAndWait(() -> assertTrue(null != label(dm, "Level: 0, Cost: 1"), "the pool's cost"));
		SwingUtilities.invokeAndWait(okAll::doClick);
		Pool pool = orc.getTemplate().getTraits().get("Wand").getPools().get(0);
		await("the charge spent", () -> 0 == pool.getRemainingCharges() ? pool : null);
	}

	/**
	 * Review opens a row per effect. The effect's own read-only field is told apart from the
	 * feature's by identity, and saving the effect editor with "3d4" must show in the feature's
	 * text.
	 */
	@Test
	void anEffectsDecisionOpensTheEffectEditorWhoseSaveChangesTheEffect() throws Exception {
		DM dm = CreatureMenuTest.host();
		SwingUtilities.invokeAndWait(() -> dm.accessFeatureBehaviorManager().createFeatureAsGm());
		JTextField feature = await("the effect text", () -> null == decisions(dm) ? null : Gui.find(decisions(dm), JTextField.class, f -> !f.isEditable()));
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "Review".equals(b.getText())).doClick());
		JTextField effect = await("the effect's decision", () -> Gui.find(decisions(dm), JTextField.class, f -> !f.isEditable() && f != feature));
		press(effect);
		javafx.stage.Window editor = await("the effect editor", () -> fxWindow(w -> w instanceof javafx.stage.Stage && "Feature: edit effect".equals(((javafx.stage.Stage) w).getTitle())));
		edit(editor, "Inert", "HP");
		edit(editor, "0", "3d4");
		saveAndOverwrite(editor);
		await("the changed effect", () -> feature.getText().contains("3d4") ? feature : null);
	}

	/**
	 * Hosts a game with a joined player. The judge's orc with two charges is given an owner and
	 * broadcast, and the test waits until the player's copy, found by the same UIN, carries the
	 * Wand trait. Committing on the player's side must raise a review decision at the judge's.
	 */
	@Test
	void aPlayersCommittedFeatureReachesTheJudgeForReview() throws Exception {
		DM dm = new DM();
		PC pc = Gui.hostAndJoin(dm, "Features");
		CreatureInPlay hero = orcWithBolt(dm, 2);
		hero.getTemplate().setOwner("Pat");
		dm.broadcastGame();
		AbstractCreatureInPlay mine = await("the player's orc with its wand", () -> {
			AbstractCreatureInPlay copy = pc.accessGame().accessCreatureByUIN(hero.getUIN());
			return null != copy && copy.getTemplate().getTraits().containsKey("Wand") ? copy : null;
		});
		GenericTrait wand = mine.getTemplate().getTraits().get("Wand");
		pc.accessCommonDataSyncManager().forceUpdate();

		// The decision is demanded through the player's own manager, using the trait and first
		// pool from the player's copy, not the judge's.
		SwingUtilities.invokeAndWait(() -> pc.accessFeatureBehaviorManager().demandApplyFeatureDecision(mine, new Feature("Bolt"), wand, wand.getPools().get(0)));
		// The player's window has the judge's title but no owner, or an owner that is not showing,
		// which is what separates it here from the judge's window.
		JDialog player = await("the player's decision", () -> Gui.find(JDialog.class, d -> "Decisions".equals(d.getTitle()) && (null == d.getOwner() || !d.getOwner().isShowing())));
		SwingUtilities.invokeAndWait(() -> Gui.find(player, AbstractButton.class, b -> "OK All".equals(b.getText())).doClick());
		await("the judge's review", () -> label(dm, "Apply Orc feature "));
	}

	/**
	 * Bolt gets a local behaviour with one template of vector (1, 1). The goblin at (8, 8) is
	 * picked on the map, the decision keeps the placed template on the map, and discarding removes
	 * it.
	 */
	@Test
	void aTemplateFeatureTargetsTheCreaturesUnderItsTemplateAndDiscardTakesTheTemplateOff() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = orcWithBolt(dm, 1);
		CreatureInPlay goblin = CreatureSheetTest.create(dm, "Goblin", true);
		SwingUtilities.invokeAndWait(() -> goblin.setLocation(new Point(8, 8)));
		FeatureBehavior bolt = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		bolt.setFeature(new Feature("Bolt"));
		bolt.setEnabled(true);
		MapTemplate burst = new MapTemplate();
		burst.setVector(new Point(1, 1));
		MapTemplateDataHolder holder = new MapTemplateDataHolder();
		holder.getTemplates().add(new MapTemplateCount(burst, 1));
		bolt.getFeatureUsage().setTemplateDataHolder(holder);
		orc.getTemplate().getLocalBehaviorsContainer().add(bolt);
		// The pool is told not to fetch features from the library, leaving the local Bolt
		// behaviour added just above.
		orc.getTemplate().getTraits().get("Wand").getPools().get(0).setFetchFeaturesFromLibrary(false);

		CreatureMenuTest.pick(dm, orc, "Choose Feature");
		chooseFirst();
		press((JComponent) await("the targets", () -> label(dm, "no targets")).getParent());
		// The opened targets row shows the template count still to place as "1" and "/ 1".
		await("1 of 1 left", () -> null != label(dm, "1") && null != label(dm, "/ 1") ? dm : null);
		// A move and then a click at the goblin's location place the template and make the goblin
		// a target.
		FeatureTargetTest.mouse(dm.accessMapView(), MouseEvent.MOUSE_MOVED, goblin.getLocation());
		FeatureTargetTest.click(dm.accessMapView(), goblin.getLocation());
		await("the goblin's row", () -> label(dm, "Goblin"));
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		await("a target in the row", () -> null == label(dm, "no targets") && null != label(dm, "Apply Feature") ? dm : null);
		// The template stays on the current map while the decision is still open, before any
		// commit.
		assertEquals(1, dm.accessMaps().accessCurrentMap().getTemplates().size());

		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "x".equals(b.getText())).doClick());
		await("the template off the map", () -> dm.accessMaps().accessCurrentMap().getTemplates().isEmpty() ? dm : null);
	}

	/**
	 * Replaces Bolt in the pool with two library behaviours, Firebolt and Frost, each costing 1
	 * under its own feature. An item with an On Equip pool is added alongside, and it must add no
	 * third choice.
	 */
	@Test
	void featuresNamedInTheLibraryFeedAPoolEachUnderItsName() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = orcWithBolt(dm, 1);
		Pool pool = orc.getTemplate().getTraits().get("Wand").getPools().get(0);
		pool.getCosts().clear();
		List<FeatureBehavior> made = new java.util.ArrayList<>();
		for (String name : new String[] { "Firebolt", "Frost" }) {
			FeatureBehavior behavior = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
			behavior.setName(name); // as the flow editor's Save names it
			behavior.setEnabled(true);
			made.add(behavior);
			pool.getCosts().put(behavior.getFeature(), 1); // as the pool tab feeds it
		}
		dm.accessFeatureBehaviorLibrary().addToStorage(made);
		ItemTemplate sword = new ItemTemplate();
		sword.getPools().add(FeatureEffectsTest.onEquipFlameBlade(orc));
		orc.getTemplate().getItems().accessItems().add(sword);

		CreatureMenuTest.pick(dm, orc, "Choose Feature");
		JOptionPane pane = await("the choice", () -> Gui.find(JOptionPane.class, p -> p.isShowing()));
		javax.swing.JComboBox<?> choices = Gui.find(pane, javax.swing.JComboBox.class, c -> true);
		// Choices read as the trait's name, a colon and the feature's name, in the order the costs
		// were put.
		assertEquals("Wand: Firebolt, Wand: Frost", choices.getItemAt(0) + ", " + choices.getItemAt(1));
		assertEquals(2, choices.getItemCount(), "an On Equip pool's feature is for Equip alone");
		// Index 1 selects Frost before OK, and the decision's text field must then read Frost.
		SwingUtilities.invokeAndWait(() -> choices.setSelectedIndex(1));
		chooseFirst();
		await("Frost's decision", () -> Gui.find(decisions(dm), JTextField.class, f -> "Frost".equals(f.getText())));
	}

	/**
	 * With 3 charges, one click on each up button gives Level 1 at Cost 2, both marked changed. OK
	 * All then takes 2 charges, leaving 1.
	 */
	@Test
	void anOvercastCostIsShownAndDebited() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = orcWithBolt(dm, 3);
		openCastAs(dm, orc);
		AbstractButton level = await("the level tumbler", () -> Gui.find(decisions(dm), AbstractButton.class, b -> "\u25b2".equals(b.getText())));
		// The row holds two up buttons. The first found is taken as the level's, so the cost's is
		// the other one.
		AbstractButton cost = Gui.find(decisions(dm), AbstractButton.class, b -> "\u25b2".equals(b.getText()) && b != level);
		SwingUtilities.invokeAndWait(() -> {
			level.doClick();
			cost.doClick();
			Gui.find(decisions(dm), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		await("the overcast cost", () -> label(dm, "Level: 1*, Cost: 2*"));
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK All".equals(b.getText())).doClick());
		Pool pool = orc.getTemplate().getTraits().get("Wand").getPools().get(0);
		await("two charges spent", () -> 1 == pool.getRemainingCharges() ? pool : null);
	}

	/**
	 * An emptied cost is refused with "Enter the cost as a whole number.". Cancel then leaves the
	 * row as "Level: 0, Cost: 1".
	 */
	@Test
	void anEmptiedCostIsRefusedAndCancelLeavesTheLevelAndCostAsTheyWere() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = orcWithBolt(dm, 3);
		openCastAs(dm, orc);
		AbstractButton level = await("the level tumbler", () -> Gui.find(decisions(dm), AbstractButton.class, b -> "\u25b2".equals(b.getText())));
		AbstractButton up = Gui.find(decisions(dm), AbstractButton.class, b -> "\u25b2".equals(b.getText()) && b != level);
		// The cost's text field is searched under the grandparent of the cost's up button, which
		// keeps it apart from the level's field.
		JTextField cost = Gui.find((Container) up.getParent().getParent(), JTextField.class, f -> true);
		SwingUtilities.invokeAndWait(() -> cost.setText(""));
		// OK is clicked with invokeLater, so the test thread does not wait on the click that
		// raises the refusal and stays free to find and close it.
		SwingUtilities.invokeLater(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		JOptionPane refused = await("the refusal", () -> Gui.find(JOptionPane.class, p -> p.isShowing() && "Enter the cost as a whole number.".equals(p.getMessage())));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refused).dispose());
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick());
		await("the row as it was", () -> label(dm, "Level: 0, Cost: 1"));
	}

	/**
	 * The row's only check box, Skip debiting, turns the cost into "skipped". Reopening the row
	 * and pressing OK again must keep it skipped, and OK All must leave all 3 charges.
	 */
	@Test
	void aSkippedDebitingStaysSkippedWhenTheLevelAndCostRowIsOkedAgainAndNoChargeIsSpent() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = orcWithBolt(dm, 3);
		openCastAs(dm, orc);
		JCheckBox skip = await("Skip debiting", () -> Gui.find(decisions(dm), JCheckBox.class, c -> true));
		SwingUtilities.invokeAndWait(() -> {
			skip.doClick();
			Gui.find(decisions(dm), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		press((JComponent) await("the cost skipped", () -> label(dm, "Level: 0, Cost: skipped")).getParent());
		await("the row open again", () -> Gui.find(decisions(dm), JCheckBox.class, c -> true));
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		assertTrue(null != label(dm, "Level: 0, Cost: skipped"), "the second OK keeps the skip");
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK All".equals(b.getText())).doClick());
		await("the decision done", () -> decisionsShowing(dm) ? null : dm);
		assertEquals(3, orc.getTemplate().getTraits().get("Wand").getPools().get(0).getRemainingCharges());
	}

	/**
	 * A template is set on the behaviour while the targets row is open, as the editor's Save would
	 * do. OK must still close the row, which then reads "no targets" again.
	 */
	@Test
	void theTargetsRowCommitsAFeatureThatTookATemplateWhileItWasOpen() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		FeatureBehavior zap = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(orc, "Zap", "Apply Feature", zap, "judge");
		SwingUtilities.invokeAndWait(() -> dm.accessFeatureBehaviorManager().demandApplyFeatureDecision(inProgress, false));
		press((JComponent) await("the targets", () -> label(dm, "no targets")).getParent());
		MapTemplateDataHolder holder = new MapTemplateDataHolder();
		holder.getTemplates().add(new MapTemplateCount(new MapTemplate(), 1));
		zap.getFeatureUsage().setTemplateDataHolder(holder); // the feature editor's Save
		SwingUtilities.invokeAndWait(() -> Gui.find(decisions(dm), AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		await("the row closed", () -> label(dm, "no targets"));
	}

	/**
	 * Ward lasts in rounds on the orc and has two effects. One adds 5 to the second save, whose
	 * name comes from Rules. The other adds 2 to AC under "Shield" and carries the immobilized
	 * status. The second effect takes the processing id after the first's.
	 */
	@Test
	void aCommittedLastingFeatureRaisesTheSaveAndArmourClassAndSetsTheStatusOfItsEffects() throws Exception {
		DM dm = CreatureMenuTest.host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		orc.getTemplate().setAC(15);
		FeatureBehavior ward = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		ward.getFeatureUsage().setDurationMode("rounds");
		String will = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", (byte) 2);
		FeatureEffect save = ward.getFeatureEffects().get(0), shield = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
		save.setModifyGroup("Saving Throw");
		save.setModifyTarget(will);
		save.setActionValue(new ValueOrExpression(5));
		save.setHealing(true);
		shield.setProcessingId(save.getProcessingId() + 1);
		shield.setModifyGroup("AC");
		shield.setModifyTarget("Shield");
		shield.setActionValue(new ValueOrExpression(2));
		shield.setHealing(true);
		shield.getStatuses().add(AbstractCreatureInPlay.IMMOBILIZED);
		ward.getFeatureEffects().add(shield);
		FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(orc, "Ward", "Apply Feature", ward, "judge");
		inProgress.assignTargets(List.of(orc));
		inProgress.setCalculatedDuration(3);
		SwingUtilities.invokeAndWait(() -> dm.accessFeatureBehaviorManager().demandApplyFeatureDecision(inProgress, false));
		AbstractButton okAll = await("the Apply decision", () -> null == decisions(dm) ? null : Gui.find(decisions(dm), AbstractButton.class, b -> "OK All".equals(b.getText())));
		SwingUtilities.invokeAndWait(okAll::doClick);
		await("the feature in effect", () -> orc.getAppliedFeatureBehaviorList().isEmpty() ? null : orc);
		// After OK All, the save's modifier must be the template's bonus for that save plus 5. The
		// defence an attack resolves against the orc must be its AC 15 plus 2, that is 17.
		assertEquals(orc.getTemplate().getSaveBonus(will) + 5, orc.rollSave((byte) 2).getModifier());
		assertEquals(17, new DeclaredCreatureAttack(orc, new CreatureAttack(), new Target_CreatureInPlay(orc)).resolveDefenseValue(dm));
		assertTrue(orc.isImmobilized());
	}
}
