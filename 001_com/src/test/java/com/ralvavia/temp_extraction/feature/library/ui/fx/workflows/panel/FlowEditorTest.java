/*
 * Drives a FeatureEditorWindow on a real JavaFX stage, in a fixed test order, because the tests
 * share the static DM, behavior, window and stage. openEditor opens these once. Tests read the
 * diagram through each node's NodeDataModel and follow edges by connector local id through the
 * instruments panel reader. They find controls by walking the scene graph and click connectors
 * with a Robot at their screen centres. Orders 1 to 4 edit the Blast behavior without storing it.
 * Order 5 saves it, checks what was written back and reopens it as an in-progress decision. Later
 * tests build their own windows. FX work goes through fx, which waits at most 20 seconds.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.live.Gui;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.content.FeaturesToRunSelectorStage;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateCount;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.ConnectorShape;
import eu.mihosoft.vrl.workflow.fx.FlowNodeWindow;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import jfxtras.scene.control.window.CloseIcon;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The feature flow editor as the library's edit button opens it: the diagram, adding nodes from
 * connectors, editing nodes in place.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlowEditorTest {
	/**
	 * Shared by all tests; set once in openEditor and replaced by the tests that open their own
	 * editors.
	 */
	private static DM _dm;
	private static FeatureBehavior _behavior;
	private static FeatureEditorWindow _window;
	private static Stage _stage;
	/**
	 * Receives every behavior the editor's save listener is given; order 5 expects exactly the
	 * Blast behavior here, once.
	 */
	private static final List<FeatureBehavior> _saved = new ArrayList<>();

	/**
	 * The DM is initialised before the toolkit is started. The editor and its stage are then built
	 * on the FX thread, because JavaFX controls must be created there.
	 */
	@BeforeAll
	static void openEditor() throws Exception {
		_dm = new DM();
		_dm.assignUsername("GM");
		_dm.assignCampaign(new CampaignBootstrap_DM(new File("judge/campaigns/Flow" + System.nanoTime())));
		_dm.doAppInit(null, false);
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// so a toolkit the DM started is accepted as it is.
			Platform.startup(() -> {
			});
		} catch (IllegalStateException started) {
			// the app started the toolkit
		}
		Platform.setImplicitExit(false);
		_behavior = buildBehavior();
		// The listener appends each saved behavior to _saved, which lets order 5 prove the library
		// save reported it.
		ObjectUpdateListener<FeatureBehavior> listener = _saved::add;
		_window = fx(() -> new FeatureEditorWindow(new ObjectUpdateListener[] { listener }, _behavior, _dm, true));
		_stage = fx(() -> _window.build());
	}

	/**
	 * A fireball-like feature with every part the flow shows.
	 */
	private static FeatureBehavior buildBehavior() {
		FeatureBehavior behavior = new FeatureBehavior();
		behavior.setName("Blast");
		behavior.setLogEntry("casts Blast");
		behavior.setShortDescription("A burst of fire");
		FeatureUsage usage = new FeatureUsage();
		usage.setDurationMode("rounds");
		// A duration of 3, read back through the Duration node's "duration_value" child and
		// checked again after the save.
		usage.getDuration().setValueOrExpression(3);
		// Save DC 15 for the primary save, checked after the save in order 5.
		usage.getPrimarySave().getSaveDC().setValueOrExpression(15);
		usage.setAttackDataHolder(new AttackDataHolder());
		MapTemplate template = new MapTemplate();
		template.setMode(0);
		usage.setTemplateDataHolder(new MapTemplateDataHolder());
		// One template with a count of 2, which the save must keep.
		usage.getTemplateDataHolder().getTemplates().add(new MapTemplateCount(template, 2));
		behavior.setFeatureUsage(usage);
		FeatureEffect effect = new FeatureEffect();
		effect.setModifyTarget("HP");
		effect.setActionValue(new ValueOrExpression(0));
		// The action value "3d6" is the text order 1 finds under Modify Target and order 6
		// replaces with "4d6".
		effect.getActionValue().setValueOrExpression("3d6");
		effect.setUseSave(FeatureEffectUseSave.Primary);
		effect.setEffectMultiplyingSettings(new EffectMultiplyingSettings());
		effect.setLog("burns");
		effect.setDescription("fire damage");
		Script script = new Script();
		script.setScript("print('hi');");
		effect.setScript(script);
		effect.setStatuses(Set.of("Burning"));
		effect.setFeaturesToRun(new FeaturesToRunData());
		// "Smoke" is the single feature to run, whose section and use-parent boxes order 4 edits.
		effect.getFeaturesToRun().getFeaturesToRun().put(new Feature("Smoke"), new FeatureToRunSettings());
		behavior.getFeatureEffects().add(effect);
		CreatureAttack attack = new CreatureAttack();
		// One attack with one damage entry; order 2 adds a second attack and a damage for it, so
		// order 5 expects two attacks.
		attack.getDamages().add(new CreatureAttackDamage());
		behavior.getAttacks().add(attack);
		return behavior;
	}

	/**
	 * Uses Platform.runLater directly. A Throwable from call completes the future exceptionally. A
	 * call not finished within 20 seconds makes get throw TimeoutException instead of hanging the
	 * run.
	 */
	static <T> T fx(Callable<T> call) throws Exception {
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

	private static VFlow flow() {
		// Reaches the diagram through the window's kit fields.
		return _window.kit.workFlowPanel.getFlow();
	}

	private static NodeDataModel data(VNode node) {
		// Every node in this editor carries a NodeDataModel as its value object; another value
		// type would fail the cast.
		return (NodeDataModel) node.getValueObject().getValue();
	}

	private static List<String> types() throws Exception {
		return fx(() -> flow().getNodes().stream().map(n -> data(n).getType()).sorted().collect(Collectors.toList()));
	}

	private static VNode node(String type) throws Exception {
		// Returns the first node of the type; get() throws NoSuchElementException when the flow
		// has none.
		return fx(() -> flow().getNodes().stream().filter(n -> type.equals(data(n).getType())).findFirst().get());
	}

	/**
	 * The nodes on the output of that local id.
	 */
	private static List<VNode> children(VNode node, String localId) throws Exception {
		// Asks the instruments panel's reader on the FX thread for the nodes attached to that
		// output.
		return fx(() -> _window.kit.instrumentsPanel.reader.children(node, localId));
	}

	/**
	 * Collects depth-first in pre-order and counts the root itself, so index 0 is the outermost
	 * match. For example, get(0) on TabPane is the editor's top tab pane.
	 */
	private static <T> List<T> all(Node root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Parent)
			for (Node child : ((Parent) root).getChildrenUnmodifiable())
				found.addAll(all(child, type));
		return found;
	}

	/**
	 * The first control of the kind under the root that passes the test, once the flow has laid it out.
	 */
	private static <T> T laidOut(Parent root, Class<T> type, java.util.function.Predicate<T> test) throws InterruptedException {
		// Gui.await polls until the lookup returns a non-null control. Lookup failures are
		// rethrown unchecked, so they stop the wait instead of being read as "not yet".
		return Gui.await(type.getSimpleName(), () -> {
			try {
				return fx(() -> all(root, type).stream().filter(test).findFirst().orElse(null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Clicks the connector's circle with the mouse.
	 */
	private static void click(Connector connector, MouseButton button) throws Exception {
		fx(() -> {
			// The circle is found by the identity of its connector, and its local bounds are
			// turned into screen coordinates because Robot moves the real pointer.
			Node shape = all(_stage.getScene().getRoot(), ConnectorShape.class).stream().filter(s -> s.getConnector() == connector).findFirst().get().getNode();
			Bounds b = shape.localToScreen(shape.getBoundsInLocal());
			Robot robot = new Robot();
			robot.mouseMove(b.getCenterX(), b.getCenterY());
			robot.mouseClick(button);
			return null;
		});
		// Queues an empty task behind the click so the caller goes on only after the FX thread has
		// run the tasks already queued.
		fx(() -> null);
	}

	@Test
	@Order(1)
	void editorShowsTheWholeFeatureLaidOutUnderItsTabs() throws Exception {
		TabPane tabs = fx(() -> all(_stage.getScene().getRoot(), TabPane.class).get(0));
		// Flow is the second tab (index 1), which later tests select before clicking connectors.
		assertEquals("[Description, Flow, Notes]", fx(() -> tabs.getTabs().stream().map(t -> t.getText()).collect(Collectors.toList())).toString());
		// The 23 node types, sorted. Duplicates such as four Value nodes come from separate parts
		// of the behavior.
		assertEquals(List.of("Attack damage", "Color", "Creature Attack", "Description", "Description", "Duration", "Effect", "Execute Script", "Feature", "Features to run", "Log Entry",
				"Log Entry", "Map Template", "Modify Target", "Multiply Effect", "Save / Attack", "Save / Attack", "Save Type", "Status", "Value", "Value", "Value", "Value"), types());
		VNode effect = node("Effect");
		// Follows Effect → Modify Target → "mod_target_value" to reach the value node holding the
		// effect's dice.
		VNode value = children(children(effect, "Modify Target").get(0), "mod_target_value").get(0);
		assertEquals("3d6", data(value).getValue("Value"));
		assertEquals("3", data(children(node("Duration"), "duration_value").get(0)).getValue("Value"));
		assertEquals(2, children(node("Feature"), "Save / Attack").size());
		// Distinct "x,y" strings: 23 of them for 23 nodes means no two nodes share a position.
		long places = fx(() -> flow().getNodes().stream().map(n -> n.getX() + "," + n.getY()).distinct().count());
		assertEquals(23, places, "every node has its own place");
	}

	@Test
	@Order(2)
	void clickOnAnOutputAddsItsNodeConnectedWhereClickedAndRightClickShowsHelp() throws Exception {
		fx(() -> {
			// Selecting the Flow tab puts the connector circles on screen, which the Robot clicks
			// need.
			all(_stage.getScene().getRoot(), TabPane.class).get(0).getSelectionModel().select(1);
			return null;
		});
		VNode feature = node("Feature");
		click(feature.getConnector("Creature Attack"), MouseButton.PRIMARY);
		List<VNode> attacks = children(feature, "Creature Attack");
		// The behavior had one attack, so a left click leaves two, and the new one is at index 1.
		assertEquals(2, attacks.size());
		VNode added = attacks.get(1);
		Node circle = fx(() -> all(_stage.getScene().getRoot(), ConnectorShape.class).stream().filter(s -> s.getConnector() == feature.getConnector("Creature Attack")).findFirst().get().getNode());
		// The new node is within 20 units of the circle's centre in the flow's coordinates, on
		// both axes.
		assertTrue(fx(() -> Math.abs(added.getX() - circle.getBoundsInParent().getCenterX()) < 20 && Math.abs(added.getY() - circle.getBoundsInParent().getCenterY()) < 20), "placed at the click in the flow");

		click(feature.getConnector("Effect"), MouseButton.SECONDARY);
		TextArea help = fx(() -> (TextArea) _stage.getScene().lookup("#flow_context_help"));
		// A right click writes the connector's help into the #flow_context_help area, beginning
		// with the node type and a colon.
		Gui.await("the effect help", () -> help.getText().startsWith("Effect:"));
		int count = types().size();
		// The damage output belongs to the node added above; counting nodes before and after shows
		// the right click only shows help.
		click(added.getConnector("attack_dmg_lis_prop"), MouseButton.SECONDARY);
		Gui.await("the damage help", () -> help.getText().startsWith("Attack damage:"));
		assertEquals(count, types().size(), "a right-click on an added node adds nothing");
		click(added.getConnector("attack_dmg_lis_prop"), MouseButton.PRIMARY);
		assertEquals("Attack damage", data(children(added, "attack_dmg_lis_prop").get(0)).getType());
	}

	@Test
	@Order(3)
	void nodesEditInPlace() throws Exception {
		VNode effect = node("Effect");
		Parent view = fx(() -> _stage.getScene().getRoot());
		fx(() -> {
			// The Effect's content pane is the "vnode-gridpane" holding exactly six check boxes.
			// Its first combo box is the trigger, and its second check box sets "effect_positive".
			Node content = all(view, Node.class).stream().filter(n -> n.getStyleClass().contains("vnode-gridpane") && all(n, CheckBox.class).size() == 6).findFirst().get();
			List<ComboBox> combos = all(content, ComboBox.class);
			combos.get(0).getSelectionModel().select("OnEnter");
			all(content, CheckBox.class).get(1).fire();
			return null;
		});
		assertEquals("OnEnter", data(effect).getValue("effect_trigger"));
		// Untouched fields keep their defaults: cancel condition "None" and delay "NONE".
		assertEquals("None", data(effect).getValue("effect_cancel_condition"));
		assertEquals("NONE", data(effect).getValue("effect_delay"));
		// This flag later comes back as effect.isHealing() in order 5.
		assertEquals(true, data(effect).getValue("effect_positive"));

		VNode description = children(effect, "Description").get(0);
		fx(() -> {
			// The description's text field is found by its current text. Setting it updates the
			// Description node's data at once, with no commit step.
			all(view, TextField.class).stream().filter(f -> "fire damage".equals(f.getText())).findFirst().get().setText("cold damage");
			return null;
		});
		assertEquals("cold damage", data(description).getValue("Description"));

		// The damage node of the original attack, whose dice field shows "1d6".
		VNode damage = children(children(node("Feature"), "Creature Attack").get(0), "attack_dmg_lis_prop").get(0);
		TextField dice = fx(() -> all(view, TextField.class).stream().filter(f -> "1d6".equals(f.getText())).findFirst().get());
		fx(() -> {
			dice.requestFocus();
			// Partial input "2d" is stored as typed, and the field opens a context menu whose
			// items include "2d6".
			dice.setText("2d");
			return null;
		});
		assertEquals("2d", data(damage).getValue("attack_damage_dice"));
		assertFalse(fx(() -> dice.getText().isEmpty()));
		Gui.await("the dice offered", () -> {
			try {
				return fx(() -> javafx.stage.Window.getWindows().stream().anyMatch(w -> w instanceof javafx.scene.control.ContextMenu && w.isShowing()
						&& ((javafx.scene.control.ContextMenu) w).getItems().stream().anyMatch(i -> "2d6".equals(i.getText()))));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		fx(() -> {
			// The damage types control is the CheckComboBox whose items include "Cold"; checking
			// it stores the list ["Cold"].
			org.controlsfx.control.CheckComboBox<Object> types = all(view, org.controlsfx.control.CheckComboBox.class).stream().filter(c -> c.getItems().contains("Cold")).findFirst().get();
			types.getCheckModel().check("Cold");
			return null;
		});
		assertEquals(List.of("Cold"), data(damage).getValue("attack_damage_type"));
	}

	/**
	 * Fires the first button whose text matches exactly, and waits for the handler to return.
	 */
	private static void fire(Parent root, String text) throws Exception {
		fx(() -> {
			all(root, javafx.scene.control.ButtonBase.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().fire();
			return null;
		});
	}

	/**
	 * Presses the button without waiting: it may open a modal confirmation.
	 */
	private static void press(Parent root, String text) {
		// Unlike fire, nothing is awaited, so the caller can go on to find and answer the dialog.
		Platform.runLater(() -> all(root, javafx.scene.control.ButtonBase.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().fire());
	}

	private static void awaitClosed(Stage stage) throws InterruptedException {
		// Polls the stage's showing state on the FX thread until it is hidden.
		Gui.await("the editor closed", () -> {
			try {
				return !fx(stage::isShowing);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Answers the open confirmation with OK or Cancel, and returns its text.
	 */
	private static String answer(ButtonType choice) throws Exception {
		// Finds the first showing window whose scene root is a DialogPane. The text is read before
		// the button fires, because the dialog closes afterwards.
		DialogPane pane = Gui.await("a confirmation", () -> {
			try {
				return fx(() -> javafx.stage.Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane).map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String text = fx(pane::getContentText);
		fx(() -> {
			((javafx.scene.control.Button) pane.lookupButton(choice)).fire();
			return null;
		});
		return text;
	}

	@Test
	@Order(4)
	void featuresToRunKeepTheirUseParentBoxesPerFeature() throws Exception {
		// "Choose..." opens a FeaturesToRunSelectorStage, which is found among the open windows.
		fire(_stage.getScene().getRoot(), "Choose...");
		Stage selector = Gui.await("the selector", () -> {
			try {
				return fx(() -> javafx.stage.Window.getWindows().stream().filter(w -> w instanceof FeaturesToRunSelectorStage && w.isShowing()).map(w -> (Stage) w).findFirst().orElse(null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Parent root = fx(() -> selector.getScene().getRoot());
		// The first section header names the one feature to run, "Smoke".
		assertEquals("Smoke", fx(() -> all(root, javafx.scene.control.Label.class).stream().filter(l -> l.getStyleClass().contains("section-header")).findFirst().get().getText()));
		fire(root, "Use parent cost");
		fire(root, "Use parent targets");
		fire(root, "OK");
		VNode toRun = children(node("Effect"), "Features to run").get(0);
		// The node keeps its own map of settings per feature: both pressed boxes are set, and
		// "debit parent pool" stays off.
		FeatureToRunSettings settings = ((java.util.Map<Feature, FeatureToRunSettings>) data(toRun).getValue("selected_features_to_run")).get(new Feature("Smoke"));
		assertTrue(settings.isUseParentCost() && settings.isUseParentTargets() && !settings.isDebitParentPool());
		// The behavior itself still holds the old settings until the editor is saved.
		assertFalse(_behavior.getFeatureEffects().get(0).getFeaturesToRun().getFeaturesToRun().get(new Feature("Smoke")).isUseParentCost(), "stored only on Save");
	}

	@Test
	@Order(5)
	void saveWritesTheDiagramBackAndReopeningShowsIt() throws Exception {
		// The save button's text includes its padding spaces. A library save reports the behavior
		// once and closes the stage.
		fire(_stage.getScene().getRoot(), "   Save   ");
		assertEquals(List.of(_behavior), _saved);
		assertFalse(fx(_stage::isShowing));
		FeatureEffect effect = _behavior.getFeatureEffects().get(0);
		assertEquals("OnEnter", effect.getTrigger().getName());
		// isHealing reflects the "effect_positive" box checked in order 3.
		assertTrue(effect.isHealing());
		assertEquals("cold damage", effect.getDescription());
		assertEquals("3d6", effect.getActionValue().getExpression());
		assertEquals(Set.of("Burning"), effect.getStatuses());
		assertTrue(effect.getFeaturesToRun().getFeaturesToRun().get(new Feature("Smoke")).isUseParentTargets());
		// The two attacks and the added attack's one damage come from the clicks in order 2.
		assertEquals(2, _behavior.getAttacks().size());
		assertEquals("2d", _behavior.getAttacks().get(0).getDamages().get(0).getEquation().toString());
		assertEquals(List.of("Cold"), _behavior.getAttacks().get(0).getDamages().get(0).getTypes());
		assertEquals(1, _behavior.getAttacks().get(1).getDamages().size());
		FeatureUsage usage = _behavior.getFeatureUsage();
		assertEquals(2, usage.getTemplateDataHolder().getTemplates().get(0).getCount());
		assertEquals(15, usage.getPrimarySave().getSaveDC().getValue());
		assertFalse(usage.getSecondarySave().hasSavingThrow());
		assertEquals("rounds", usage.getDurationMode());
		assertEquals(3, usage.getDuration().getValue());
		assertEquals("casts Blast", _behavior.getLogEntry());
		// A library save leaves the effect's total-recalculation flag off; order 5 then shows a
		// decision's save turns it on.
		assertFalse(effect.isTotalRecalculationRequired(), "a library save flags nothing");

		// Wraps the saved behavior in a FeatureBehaviorInProgress, which makes the editor ask
		// before a save.
		FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(new CreatureInPlay(7, new CreatureTemplate(), null, new Point()), "Blast", "casts", _behavior, "judge");
		_window = fx(() -> new FeatureEditorWindow(new ObjectUpdateListener[0], inProgress, _dm));
		_stage = fx(() -> _window.build());
		assertEquals("cold damage", data(children(node("Effect"), "Description").get(0)).getValue("Description"));
		press(fx(() -> _stage.getScene().getRoot()), "   Save   ");
		// Answering OK to the overwrite question marks the decision to overwrite its origin.
		assertEquals("Overwrite original feature?", answer(ButtonType.OK));
		awaitClosed(_stage);
		assertTrue(inProgress.isOverwriteOrigin());
		assertTrue(effect.isTotalRecalculationRequired(), "a decision's save has the effects recalculated");
	}

	@Test
	@Order(6)
	void effectEditorSavesItsEffectBack() throws Exception {
		FeatureEffect effect = _behavior.getFeatureEffects().get(0);
		// Clearing the flag first lets the last checks prove this save sets it again.
		effect.setTotalRecalculationRequired(false);
		FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(new CreatureInPlay(7, new CreatureTemplate(), null, new Point()), "Blast", "casts", _behavior, "judge");
		List<Object> told = new ArrayList<>();
		ObjectUpdateListener<Object> listener = told::add;
		EffectWorkflowWindow window = fx(() -> new EffectWorkflowWindow(new ObjectUpdateListener[] { listener }, effect, _dm, inProgress));
		Stage stage = fx(() -> window.build());
		// The effect editor's title is built from the behavior name, "Blast: edit effect".
		assertEquals("Blast: edit effect", fx(stage::getTitle));
		Parent root = fx(() -> stage.getScene().getRoot());
		fx(() -> {
			all(root, TextField.class).stream().filter(f -> "3d6".equals(f.getText())).findFirst().get().setText("4d6");
			return null;
		});
		press(root, "   Save   ");
		// Cancel only declines overwriting the origin: the new dice are still written into the
		// effect, and the listener is told exactly once.
		assertEquals("Overwrite original feature?", answer(ButtonType.CANCEL));
		awaitClosed(stage);
		assertFalse(inProgress.isOverwriteOrigin());
		assertEquals("4d6", effect.getActionValue().getExpression());
		assertTrue(effect.isTotalRecalculationRequired());
		assertEquals(1, told.size());
	}

	@Test
	@Order(7)
	void aSaveAddedInTheFlowWithItsNameAndDCIsTheFeaturesSave() throws Exception {
		// A fresh default behavior from the library, with no save set yet.
		FeatureBehavior bolt = _dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		_window = fx(() -> new FeatureEditorWindow(new ObjectUpdateListener[0], bolt, _dm, true));
		_stage = fx(() -> _window.build());
		Parent root = fx(() -> _stage.getScene().getRoot());
		fx(() -> {
			all(root, TabPane.class).get(0).getSelectionModel().select(1);
			return null;
		});
		// Clicking the Feature's "Save / Attack" output adds a save node to the flow.
		click(node("Feature").getConnector("Save / Attack"), MouseButton.PRIMARY);
		VNode save = children(node("Feature"), "Save / Attack").get(0);
		// The display name the rules give for save type byte 1; the combo box listing it is the
		// new save node's type selector.
		String ref = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", (byte) 1);
		ComboBox<Object> saves = laidOut(root, ComboBox.class, c -> c.getItems().contains(ref));
		fx(() -> {
			saves.getSelectionModel().select(ref);
			return null;
		});
		click(save.getConnector("save_dc_value_property"), MouseButton.PRIMARY);
		// The DC node's field is taken as the first text field that is still empty once the node
		// is laid out.
		TextField dc = laidOut(root, TextField.class, f -> f.getText().isEmpty());
		fx(() -> {
			dc.setText("15");
			return null;
		});
		fire(root, "   Save   ");
		assertEquals(15, bolt.getFeatureUsage().getPrimarySave().getSaveDC().getValue());
		// The stored save type is the byte 1 whose name was picked above, and the DC is 15.
		assertEquals(1, bolt.getFeatureUsage().getPrimarySave().getSaveType());
	}

	@Test
	@Order(8)
	void closingTheEffectsModifyTargetNodeLeavesTheSavedEffectInert() throws Exception {
		FeatureBehavior burn = _dm.accessFeatureBehaviorLibrary().buildDefaultBehavior();
		FeatureEffect effect = burn.getFeatureEffects().get(0);
		// Gives the effect a real group, target and type, so the save must visibly reset them.
		effect.setModifyGroup("HP");
		effect.setModifyTarget("HP");
		effect.setModifyType("Fire");
		_window = fx(() -> new FeatureEditorWindow(new ObjectUpdateListener[0], burn, _dm, true));
		_stage = fx(() -> _window.build());
		Parent root = fx(() -> _stage.getScene().getRoot());
		fx(() -> {
			all(root, TabPane.class).get(0).getSelectionModel().select(1);
			return null;
		});
		VNode target = children(node("Effect"), "Modify Target").get(0);
		// The node window whose skin model is the Modify Target node; its close icon is clicked
		// with the Robot, like a user would.
		FlowNodeWindow window = laidOut(root, FlowNodeWindow.class, w -> w.nodeSkinProperty().get().getModel() == target);
		CloseIcon close = laidOut(window, CloseIcon.class, c -> true);
		fx(() -> {
			Bounds b = close.localToScreen(close.getBoundsInLocal());
			Robot robot = new Robot();
			robot.mouseMove(b.getCenterX(), b.getCenterY());
			robot.mouseClick(MouseButton.PRIMARY);
			return null;
		});
		Gui.await("the node gone", () -> {
			try {
				return !types().contains("Modify Target");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		fire(root, "   Save   ");
		// With its Modify Target node gone, the saved effect gets group "Inert" and target and
		// type "None".
		assertEquals(List.of("Inert", "None", "None"), List.of(effect.getModifyGroup(), effect.getModifyTarget(), effect.getModifyType()));
	}
}
