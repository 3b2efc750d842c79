/*
 * Runs a judge and a player application in one JVM, joined over TCP, and checks what crosses
 * between them. Setup writes a saved open map holding a Mage, starts the judge on a free port with
 * a session password, and launches the player through D20.main and its launch screen. The ordered
 * tests then share that one connection. The first consumes the broadcast request that the join
 * raised. Later tests add creatures with add, broadcast the game, act from either side, and check
 * both sides' creatures, logs and decision panels.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static com.calsatro.d20.common.live.Gui.button;
import static com.calsatro.d20.common.live.Gui.click;
import static com.calsatro.d20.common.live.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.view.CreatureMergeViewWindow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.d20.common.map.CreatureTokenPainter;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.decision.DecisionVC_BroadcastToNewPlayer;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.OpenMapMemory;
import com.calsatro.d20.pc.PC;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.sengent.common.FileLibrary;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A player's game beside the judge's: the broadcast to a new player, label privacy, and a player's
 * edit of a creature under the judge's review.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CreaturePlayerTest {
	private static DM _dm;
	private static PC _pc;

	@BeforeAll
	static void hostAndJoin() throws Exception {
		// A folder relative to the working directory; mkdirs creates the campaign folder and its
		// "res" folder together.
		File root = new File("judge/campaigns/Players");
		new File(root, "res").mkdirs();
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed so the judge can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		_dm = new DM();
		// The campaign as the judge left it when it last quit: its open map with the Mage on it.
		CreatureTemplate mage = new CreatureTemplate();
		mage.setName("Mage");
		// Map 7, 20 by 20, with the Mage at (9, 9) under UIN 1, which the last test checks
		// survives into the player's map.
		DMMapModel kept = new DMMapModel(7L, "Kept", new Dimension(20, 20));
		kept.addCreature(new CreatureInPlay(1, mage, null, null), new Point(9, 9));
		// The map is marked both open and current and serialized to openmaps.ser in the campaign
		// root before assignCampaign and doAppInit.
		OpenMapMemory memory = new OpenMapMemory();
		memory.recognizeMapOpen(kept);
		memory.recognizeMapCurrent(kept);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(root, "openmaps.ser")))) {
			out.writeObject(memory);
		}
		_dm.assignUsername("GM");
		_dm.assignCampaign(new CampaignBootstrap_DM(root));
		// The same password the player types below.
		_dm.accessAuthenticator().setSessionPassword("pw");
		_dm.assignServerPort(port);
		_dm.doAppInit(null, false);

		// Preferences another test class saved (such as a custom sheet URL) would open a web
		// sheet in place of the player's own; the player starts from the defaults.
		new File("player/pref/preferences.xml").delete();
		// Written before D20.main so that the launch screen starts with TCP enabled.
		Properties last = new Properties();
		last.setProperty("enable_tcp", "true");
		FileLibrary.storeProperties(last, new File("player/pref/launch.prp"), null);
		D20.main(new String[0]);
		click(button("Join a Game"));
		Gui.awaitLaunchReady(false);
		// Launch fields are found by their tooltips and filled on the Swing thread.
		JTextField name = await("alias", () -> Gui.field(LivePanel_LaunchAbstract.Tooltips.NAME));
		JTextField pass = Gui.field(LivePanel_LaunchAbstract.Tooltips.PASS);
		JComboBox<?> ip = find(JComboBox.class, c -> LivePanel_LaunchAbstract.Tooltips.IP.equals(c.getToolTipText()));
		JComboBox<?> hostPort = find(JComboBox.class, c -> LivePanel_LaunchAbstract.Tooltips.PORT.equals(c.getToolTipText()));
		SwingUtilities.invokeAndWait(() -> {
			name.setText("Pat");
			pass.setText("pw");
			ip.setSelectedItem("127.0.0.1");
			hostPort.setSelectedItem(Integer.toString(port));
		});
		click(button("OK"));
		// The app held by Rules becomes the PC once the join succeeds.
		await("the player", () -> Rules.getInstance().getAbstractApp() instanceof PC);
		_pc = (PC) Rules.getInstance().getAbstractApp();
		// The player's game view stops blocking once the judge's game has arrived.
		await("the game to arrive", () -> !_pc.accessGameBlockerView().isBlocking());
	}

	/**
	 * Adds 1 for each showing window that holds a JLabel reading exactly title, such as "Broadcast
	 * Request".
	 */
	private static long count(String title) {
		return java.util.Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing)
				.mapToLong(w -> null == Gui.find(w, JLabel.class, l -> title.equals(l.getText())) ? 0 : 1).sum();
	}

	/**
	 * Every creature gets HP 20 of 20, which submitWounded relies on to find the hit points field.
	 * It is placed at (2 + creature count, 2), so with 3 creatures present it goes to (5, 2), a
	 * new column each time. The array carries the result out of the Swing lambda.
	 */
	private static CreatureInPlay add(String name, String owner) throws Exception {
		CreatureTemplate template = new CreatureTemplate();
		template.setName(name);
		template.setOwner(owner);
		template.setHPMax(20);
		template.setHP(20);
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		CreatureInPlay[] added = new CreatureInPlay[1];
		SwingUtilities.invokeAndWait(() -> added[0] = _dm.accessGameNative().addCreature(template, map, new Point(2 + _dm.accessGameNative().getAllCreatures().size(), 2), null, true));
		return added[0];
	}

	/**
	 * The player sets the hit points of the creature's sheet to 7 and its description, and submits
	 * it to the judge's review.
	 */
	private static void submitWounded(AbstractCreatureInPlay mine) throws Exception {
		// The sheet's window is the one holding the editable text area, and its hit points field
		// is the one reading "20". OK asks for confirmation, and Yes sends the edit, which shows
		// as one "Creature Update Request" on the judge's side.
		CreatureMenuTest.pick(_pc, mine, "View");
		javax.swing.JTextArea description = await("the player's sheet", () -> Gui.find(javax.swing.JTextArea.class, a -> a.isEditable()));
		JTextField hp = Gui.find(SwingUtilities.getWindowAncestor(description), JTextField.class, f -> "20".equals(f.getText()));
		SwingUtilities.invokeAndWait(() -> {
			hp.setText("7");
			description.setText("Wounded.");
		});
		click(Gui.find(SwingUtilities.getWindowAncestor(description), AbstractButton.class, b -> "OK".equals(b.getText())));
		JOptionPane confirm = await("the confirmation", () -> Gui.find(JOptionPane.class, o -> String.valueOf(o.getMessage()).startsWith("Submit this updated Creature")));
		click(Gui.find(confirm, AbstractButton.class, b -> "Yes".equals(b.getText())));
		await("the review request", () -> 1 == count("Creature Update Request"));
	}

	@Test
	@Order(1)
	void aNewPlayerBringsOneBroadcastDecisionThatSendsTheGameAndTheFocus() throws Exception {
		// The join raised one broadcast request; demanding another does not add a second, and the
		// 500 ms pause gives one time to appear.
		await("the broadcast request", () -> 1 == count("Broadcast Request"));
		_dm.demandDecision(new DecisionVC_BroadcastToNewPlayer(_dm));
		Thread.sleep(500);
		assertEquals(1, count("Broadcast Request"));

		// The wolf and the focus are set after the request appears, so Commit must send the game
		// and focus as they stand at that point.
		add("Wolf", null);
		Point focus = new Point(3, 4);
		SwingUtilities.invokeAndWait(() -> _dm.accessMapViewNative().accessState().setFocus(focus));
		click(button("Commit"));
		await("the wolf on the player's side", () -> _pc.accessGame().getAllCreatures().stream().anyMatch(c -> "Wolf".equals(((AbstractCreatureInPlay) c).getName())));
		await("the focus", () -> focus.equals(_pc.accessMapView().accessState().getFocus()));
		assertEquals(0, count("Broadcast Request"));
	}

	@Test
	@Order(2)
	void aPlayersEditIsReviewedThenOverwritesTheJudgesCreatureAndLabelsStayPrivate() throws Exception {
		CreatureInPlay hero = add("Hero", "Pat");
		CreatureInPlay foe = add("Foe", null);
		// The hero's top label is in Judge mode with custom text and its bottom label is in Owner
		// mode; the foe has no owner and its bottom label is in Owner mode.
		hero.getTemplate().getTopLabel().setMode(CreatureLabel.Mode.Judge);
		hero.getTemplate().getTopLabel().setCustom("secret");
		hero.getTemplate().getBottomLabel().setMode(CreatureLabel.Mode.Owner);
		foe.getTemplate().getBottomLabel().setMode(CreatureLabel.Mode.Owner);
		_dm.broadcastGame();
		AbstractCreatureInPlay mine = await("the hero", () -> _pc.accessGame().accessCreatureByUIN(hero.getUIN()));
		AbstractCreatureInPlay theirs = await("the foe", () -> _pc.accessGame().accessCreatureByUIN(foe.getUIN()));
		// The player owns the hero (owner "Pat") and sees its Owner label unchanged, but sees its
		// Judge label as Off and the foe's Owner label as Off; the judge sees the Judge label
		// itself.
		assertEquals(CreatureLabel.Mode.Off, CreatureTokenPainter.visible(_pc, mine, mine.getTemplate().getTopLabel()).getMode());
		assertSame(mine.getTemplate().getBottomLabel(), CreatureTokenPainter.visible(_pc, mine, mine.getTemplate().getBottomLabel()));
		assertEquals(CreatureLabel.Mode.Off, CreatureTokenPainter.visible(_pc, theirs, theirs.getTemplate().getBottomLabel()).getMode());
		assertSame(hero.getTemplate().getTopLabel(), CreatureTokenPainter.visible(_dm, hero, hero.getTemplate().getTopLabel()));

		submitWounded(mine);
		// Submitting does not touch the judge's creature until the review is committed.
		assertEquals(20, hero.getTemplate().getHP());
		click(button("Review"));
		await("the merge window", () -> _dm.accessManager_CreatureView().isShowing(hero.getUIN()));
		CreatureMergeViewWindow review = await("the review with its items", () -> Gui.find(CreatureMergeViewWindow.class, w -> null != Gui.find(w, javax.swing.JList.class, l -> true)));
		assertTrue(null == Gui.find(review, AbstractButton.class, b -> "Equip / Unequip".equals(b.getText())), "equipping is for the judge's own sheet");
		// While under review, the submitted copy sits among the judge's passives under a UIN above
		// MAX_UIN.
		assertTrue(_dm.accessGameNative().getPassives().stream().anyMatch(c -> c.getUIN() > GameModel.MAX_UIN));

		click(button("Commit"));
		// Commit copies the player's 7 HP and description onto the judge's creature, removes the
		// temporary copy, closes the merge window and sends the result back to the player.
		await("the judge's creature overwritten", () -> 7 == hero.getTemplate().getHP());
		assertEquals("Wounded.", hero.getTemplate().getDescription());
		await("the temporary creature gone", () -> _dm.accessGameNative().getPassives().stream().noneMatch(c -> c.getUIN() > GameModel.MAX_UIN));
		await("the merge window closed", () -> !_dm.accessManager_CreatureView().isShowing(hero.getUIN()));
		await("the player's copy", () -> 7 == _pc.accessGame().accessCreatureByUIN(hero.getUIN()).getTemplate().getHP());
	}

	@Test
	@Order(3)
	void aReviewedEditWhoseNameTheJudgeEmptiedIsRefusedAndTheDecisionStaysOpenWithTheJudgesCreatureUnchanged() throws Exception {
		CreatureInPlay rogue = add("Rogue", "Pat");
		CreatureTemplate kept = rogue.getTemplate();
		_dm.broadcastGame();
		submitWounded(await("the rogue", () -> _pc.accessGame().accessCreatureByUIN(rogue.getUIN())));
		click(button("Review"));
		// Waits for the merge window showing the editable name field, then empties the name before
		// committing.
		CreatureMergeViewWindow review = await("the merge window", () -> Gui.find(CreatureMergeViewWindow.class, w -> null != Gui.find(w, JTextField.class, f -> f.isEditable() && "Rogue".equals(f.getText()))));
		JTextField name = Gui.find(review, JTextField.class, f -> f.isEditable() && "Rogue".equals(f.getText()));
		SwingUtilities.invokeAndWait(() -> name.setText(""));
		JLabel decision = Gui.find(JLabel.class, l -> "Creature Update Request".equals(l.getText()));
		// The Commit button is searched within the decision's panel, two parents up from its title
		// label, so another decision's Commit is not pressed.
		click(Gui.find(decision.getParent().getParent(), AbstractButton.class, b -> "Commit".equals(b.getText())));

		// The empty name is refused: the decision stays open and the judge's template is the same
		// object, still at 20 HP.
		assertEquals("Creature must have a name", Gui.dismissMessage());
		assertEquals(1, count("Creature Update Request"));
		assertSame(kept, rogue.getTemplate());
		assertEquals(20, rogue.getTemplate().getHP());
		// Discard closes both the decision and the merge window.
		click(Gui.find(decision.getParent().getParent(), AbstractButton.class, b -> "Discard".equals(b.getText())));
		await("the decision and the merge window closed", () -> 0 == count("Creature Update Request") && !_dm.accessManager_CreatureView().isShowing(rogue.getUIN()));
	}

	@Test
	@Order(4)
	void thePlayersMenuRollsTalksAndTurnsThroughTheJudge() throws Exception {
		CreatureInPlay scout = add("Scout", "Pat");
		_dm.broadcastGame();
		AbstractCreatureInPlay mine = await("the scout", () -> _pc.accessGame().accessCreatureByUIN(scout.getUIN()));
		String[] save = new String[1];
		// The first save item, found as in the judge's menu test.
		SwingUtilities.invokeAndWait(() -> save[0] = ((javax.swing.JMenuItem) CreatureMenuTest.item(_pc.accessCreatureMenu(mine), "Save/Check").getSubElements()[0].getSubElements()[0]).getText());
		CreatureMenuTest.pick(_pc, mine, "Save/Check", save[0]);
		// The player's roll goes through the judge and shows in both logs.
		await("the save on the judge's log", () -> Gui.logged(_dm, " rolls " + save[0] + " save: "));
		await("and the player's", () -> Gui.logged(_pc, " rolls " + save[0] + " save: "));
		CreatureMenuTest.pick(_pc, mine, "Talk");
		CreatureMenuTest.type("Hello");
		click(await("OK", () -> Gui.find(AbstractButton.class, b -> "OK".equals(b.getText()) && null != SwingUtilities.getAncestorOfClass(JOptionPane.class, b))));
		await("the words", () -> Gui.logged(_dm, ": Hello"));
		CreatureMenuTest.pick(_pc, mine, "Rotate", "South");
		// South turns the judge's scout to a facing of 180.
		await("the turn", () -> 180 == scout.getTemplate().getFacing());
		CreatureMenuTest.pick(_pc, mine, "Action", "Move");
		await("the action", () -> Gui.logged(_dm, " takes a move action."));
	}

	@Test
	@Order(5)
	void aFeatureTheJudgeExecutesHurtsTheCreatureOnThePlayersSideTooAndItsSaveReachesThePlayersLogWithTheRollHidden() throws Exception {
		CreatureInPlay ogre = add("Ogre", null);
		_dm.broadcastGame();
		await("the ogre", () -> _pc.accessGame().accessCreatureByUIN(ogre.getUIN()));
		// The name of save type 1, read through Rules; a bonus of -100 fails the DC 15 save, so
		// the full 4 damage lands: 20 - 4 = 16.
		String ref = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", (byte) 1);
		ogre.getTemplate().setSaveBonus(ref, -100);
		FeatureBehavior behavior = bolt(FeatureEffectUseSave.Primary);
		behavior.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(15);
		behavior.getFeatureUsage().getPrimarySave().setSaveType((byte) 1);
		// The ogre casts on itself; calculate runs before executeFeature.
		FeatureBehaviorInProgress bolt = new FeatureBehaviorInProgress(ogre, "Bolt", "casts", behavior, "judge");
		bolt.assignTargets(List.of(ogre));
		// With showRolls off, the player's log gets the save line but not the roll's details, such
		// as the -100 modifier.
		_dm.accessPreferences().assignBoolean("showRolls", false);
		_dm.accessFeatureBehaviorManager().calculate(bolt);
		_dm.accessFeatureBehaviorManager().executeFeature(bolt);

		assertEquals(16, ogre.getTemplate().getHP());
		await("the player's copy hurt", () -> 16 == _pc.accessGame().accessCreatureByUIN(ogre.getUIN()).getTemplate().getHP());
		await("the save on the player's log", () -> Gui.logged(_pc, " rolls " + ref + " save against DC 15: "));
		// Scans a copy of the player's log entries.
		assertTrue(new java.util.ArrayList<>(_pc.accessGameLog().accessEntries()).stream().flatMap(e -> e.accessTokens().stream())
				.noneMatch(t -> t instanceof GameLogEntryToken_Text && ((GameLogEntryToken_Text) t).getText().endsWith(" -100)")), "a hidden roll's details stay with the judge");
	}

	@Test
	@Order(6)
	void aCreatureKeptOnTheMapFromTheLastRunReachesThePlayersMapAndKeepsItsUIN() throws Exception {
		// Also sends the map; the Mage keeps UIN 1 from the saved map, and a creature added now
		// gets another UIN.
		_dm.broadcastGameAndMap();
		AbstractCreatureInPlay mage = await("the mage on the player's map", () -> _pc.accessMapView().accessMap().getCreatures().stream().filter(c -> "Mage".equals(c.getName())).findFirst().orElse(null));
		assertEquals(1, mage.getUIN());
		assertNotEquals(1, add("Sage", null).getUIN());
	}

	@Test
	@Order(7)
	void aSpellCastOnThePlayersSheetSpendsItOnTheJudgeAndOpensApplySpellAtItsLevel() throws Exception {
		CreatureInPlay wizard = add("Wizard", "Pat");
		wizard.getTemplate().getClasses().accessClasses().add(new GenericCreatureClass(new CreatureClassTemplate("Wizard", 0.5f, new byte[3], "d6", null, new String[0])));
		// The two checks below show one level-2 spell: 1 on the player's copy before casting and 0
		// on the judge's after.
		wizard.getTemplate().setSpells(2, 1, 1);
		_dm.broadcastGame();
		AbstractCreatureInPlay mine = await("the wizard", () -> _pc.accessGame().accessCreatureByUIN(wizard.getUIN()));
		await("its spell", () -> 1 == mine.getTemplate().getSpells(2)[0]);
		CreatureMenuTest.pick(_pc, mine, "View");
		// The spell is cast from the player's own sheet, through its "Spell 2" button.
		click(await("the spell roll", () -> Gui.find(AbstractButton.class, b -> "Spell 2".equals(b.getText()))));

		// Only the Decisions dialog owned by the judge's frame counts, not any dialog of the
		// player's.
		JDialog decisions = await("the judge's decisions", () -> Gui.find(JDialog.class, d -> "Decisions".equals(d.getTitle()) && d.getOwner() == _dm.accessFrame()));
		await("the Apply Spell decision", () -> Gui.find(decisions, JLabel.class, l -> "Apply Spell".equals(l.getText())));
		await("its level", () -> Gui.find(decisions, JLabel.class, l -> "Level: 2, Cost: 1".equals(l.getText())));
		assertEquals(0, wizard.getTemplate().getSpells(2)[0]);
	}

	/**
	 * "Bolt": 4 hit points off each target, unless its save or attack says otherwise.
	 */
	private static FeatureBehavior bolt(FeatureEffectUseSave use) {
		FeatureEffect hurt = new FeatureEffect();
		hurt.setModifyGroup("HP");
		hurt.setModifyTarget("HP");
		hurt.setModifyType("None");
		hurt.setActionType("None");
		hurt.setActionValue(new ValueOrExpression(4));
		hurt.setUseSave(use);
		FeatureBehavior behavior = new FeatureBehavior();
		behavior.setFeature(new Feature("Bolt"));
		behavior.setFeatureUsage(new FeatureUsage());
		behavior.getFeatureEffects().add(hurt);
		return behavior;
	}

	@Test
	@Order(8)
	void aPlayersFeatureWithASaveIsResolvedAndLoggedOnTheJudgeForEachTargetAndPaysItsCharge() throws Exception {
		CreatureInPlay cleric = add("Cleric", "Pat"), orc = add("Orc", null), imp = add("Imp", null);
		String ref = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", (byte) 1);
		orc.getTemplate().setSaveBonus(ref, -100);
		imp.getTemplate().setSaveBonus(ref, -100);
		GenericTrait wand = new GenericTrait();
		wand.setName("Wand");
		// A charge pool of 3 that costs 1 per Bolt, so the paid charge leaves 2 on the judge's
		// wand.
		wand.getPools().add(new Pool(PoolUsageTypes.CHARGE, 3));
		wand.getPools().get(0).getCosts().put(new Feature("Bolt"), 1);
		cleric.getTemplate().getTraits().put("Wand", wand);
		_dm.broadcastGame();
		// Waits until the player's copy also has the wand, since the cleric may arrive before its
		// traits.
		AbstractCreatureInPlay mine = await("the cleric with its wand", () -> {
			AbstractCreatureInPlay copy = _pc.accessGame().accessCreatureByUIN(cleric.getUIN());
			return null != copy && copy.getTemplate().getTraits().containsKey("Wand") ? copy : null;
		});
		FeatureBehavior behavior = bolt(FeatureEffectUseSave.Primary);
		behavior.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(15);
		behavior.getFeatureUsage().getPrimarySave().setSaveType((byte) 1);
		FeatureBehaviorInProgress bolt = new FeatureBehaviorInProgress(mine, "Bolt", "Apply Feature", behavior, "player");
		// The source pool is the player's copy of the wand pool, yet the charge is checked on the
		// judge's wand.
		bolt.setSourcePool(mine.getTemplate().getTraits().get("Wand").getPools().get(0));
		// The targets are the player's copies, looked up by the judge's UINs.
		bolt.assignTargets(_pc.accessCreatures(List.of(orc.getUIN(), imp.getUIN())));
		_pc.accessFeatureBehaviorManager().calculate(bolt);
		_pc.accessFeatureBehaviorManager().executeFeature(bolt);

		JLabel review = await("the judge's review", () -> Gui.find(JLabel.class, l -> "Apply Cleric feature ".equals(l.getText())));
		// the decision's view is built in one Swing event, which ends before this one runs
		SwingUtilities.invokeAndWait(() -> {});
		click(Gui.find(review.getParent().getParent(), AbstractButton.class, b -> "OK All".equals(b.getText())));
		// Both targets fail with -100 and take 4: 20 - 4 = 16.
		await("both hurt", () -> 16 == orc.getTemplate().getHP() && 16 == imp.getTemplate().getHP());
		await("the charge paid", () -> 2 == wand.getPools().get(0).getRemainingCharges());
		await("the saves logged", () -> Gui.logged(_dm, " rolls " + ref + " save against DC 15: "));
		await("and on the player's log", () -> Gui.logged(_pc, " rolls " + ref + " save against DC 15: "));
	}

	@Test
	@Order(9)
	void aPlayersFeatureWithAnAttackRollIsRolledOnThePlayerThenLoggedAndAppliedByTheJudge() throws Exception {
		CreatureInPlay fighter = add("Fighter", "Pat"), ogre = add("Ogre", null);
		_dm.broadcastGame();
		// Returns the fighter only once the ogre has also arrived, so both targets exist on the
		// player's side.
		AbstractCreatureInPlay mine = await("the fighter", () -> null == _pc.accessGame().accessCreatureByUIN(ogre.getUIN()) ? null : _pc.accessGame().accessCreatureByUIN(fighter.getUIN()));
		FeatureBehavior behavior = bolt(FeatureEffectUseSave.Attack);
		behavior.getFeatureUsage().setAttackDataHolder(new AttackDataHolder());
		// An attack bonus of 100 makes the roll hit, so the ogre takes the 4: 20 - 4 = 16.
		behavior.getFeatureUsage().getAttackDataHolder().getAttackBonus().setValueOrExpression(100);
		FeatureBehaviorInProgress bolt = new FeatureBehaviorInProgress(mine, "Bolt", "Apply Feature", behavior, "player");
		bolt.assignTargets(_pc.accessCreatures(List.of(ogre.getUIN())));
		_pc.accessFeatureBehaviorManager().calculate(bolt);
		_pc.accessFeatureBehaviorManager().executeFeature(bolt);

		JLabel review = await("the judge's review", () -> Gui.find(JLabel.class, l -> "Apply Fighter feature ".equals(l.getText())));
		// the decision's view is built in one Swing event, which ends before this one runs
		SwingUtilities.invokeAndWait(() -> {});
		click(Gui.find(review.getParent().getParent(), AbstractButton.class, b -> "OK All".equals(b.getText())));
		await("the ogre hit", () -> 16 == ogre.getTemplate().getHP());
		await("the attack logged", () -> Gui.logged(_dm, " rolls a modified "));
		await("and on the player's log", () -> Gui.logged(_pc, " rolls a modified "));
	}
}
