/*
 * Drives the judge's creature right-click menu the way the judge would and checks the effects on
 * hit points, statuses, population, lights, the log and a joined player's game. host starts a
 * fresh offline judge on a temporary campaign for each test, so tests share no game. item finds a
 * menu entry by its text path, pick clicks it, and type fills the text field of the dialog that
 * opens. The helpers are package-visible and are also used by the player tests. The attack test
 * also walks the Resolve Damage card through its trusted-player countdown.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.attack.ResolvedCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.dm.actioncard.ResolveDamageCard;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.pc.PC;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.awt.Point;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The judge's creature menu, as the judge uses it on creatures of the map.
 */
class CreatureMenuTest {
	/**
	 * Each call makes a new judge with its own temporary campaign directory; it returns only after
	 * a current map exists, because the menu actions and the checks read that map.
	 */
	static DM host() throws Exception {
		DM dm = new DM();
		dm.assignUsername("GM");
		dm.preventPlayerConnections();
		dm.assignCampaign(new CampaignBootstrap_DM(Files.createTempDirectory("campaign").toFile()));
		dm.doAppInit(null, false);
		await("the blank map", () -> dm.accessMaps().accessCurrentMap());
		return dm;
	}

	/**
	 * Depth-first search by item text: a JMenuItem whose text equals path[0] either is the result
	 * or is searched for the rest of the path, while elements that are not items, such as a
	 * JMenu's popup, are searched with the whole path. For {"Rest", "Per Day"} it matches the
	 * "Rest" item, steps through that item's popup, and returns its "Per Day" item. The first
	 * match wins, and it returns null when nothing matches.
	 */
	static JMenuItem item(MenuElement menu, String... path) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && path[0].equals(((JMenuItem) e).getText()))
				return 1 == path.length ? (JMenuItem) e : item(e, Arrays.copyOfRange(path, 1, path.length));
			if (!(e instanceof JMenuItem)) {
				JMenuItem found = item(e, path);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	/**
	 * Picks the item of the creature's menu, as a right click then a click would.
	 */
	static void pick(com.calsatro.d20.common.AbstractApp<?> app, AbstractCreatureInPlay creature, String... path) throws Exception {
		// The lookup runs on the Swing thread, but the click is queued with invokeLater: a modal
		// dialog opened by the click would otherwise keep invokeAndWait from returning, so pick
		// returns before the click's effects.
		SwingUtilities.invokeAndWait(() -> {
			JMenuItem item = item(app.accessCreatureMenu(creature), path);
			// On failure the message is the path joined by "/", such as "Rest/Per Day".
			assertNotNull(item, String.join("/", path));
			SwingUtilities.invokeLater(item::doClick);
		});
	}

	static void type(String text) throws Exception {
		// Waits for an editable text field inside a JDialog, which is the dialog the last pick
		// opened.
		JTextField field = await("a field", () -> Gui.find(JTextField.class, f -> f.isEditable() && SwingUtilities.getWindowAncestor(f) instanceof JDialog));
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	@Test
	void damageHurtsEverySelectedCreatureAndANegativeAmountHeals() throws Exception {
		DM dm = host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		CreatureInPlay goblin = CreatureSheetTest.create(dm, "Goblin", true);
		// Both creatures are selected, so the Damage picked on the orc applies to each of them.
		SwingUtilities.invokeAndWait(() -> dm.accessSelectedCreatures().select(Arrays.asList(orc, goblin), MobSelectionModel.Action.REPLACE));

		pick(dm, orc, "Damage");
		type("5");
		Gui.click(Gui.button("OK"));
		await("the hurt logged", () -> Gui.logged(dm, " hurts ") && Gui.logged(dm, "Goblin") && Gui.logged(dm, " damage."));
		// Both creatures start at 20, so a 5-point hit leaves 15.
		assertEquals(15, orc.getTemplate().getHP());
		assertEquals(15, goblin.getTemplate().getHP());

		pick(dm, orc, "Damage");
		// A negative amount heals: 15 + 3 = 18 for each.
		type("-3");
		Gui.click(Gui.button("OK"));
		await("the healing", () -> 18 == orc.getTemplate().getHP());
		assertEquals(18, goblin.getTemplate().getHP());

		pick(dm, goblin, "Heal");
		// 18 + 30 would be 48, but healing stops at the maximum of 20.
		type("30");
		Gui.click(Gui.button("OK"));
		await("healed to the maximum", () -> 20 == goblin.getTemplate().getHP());

		pick(dm, orc, "Status");
		// The status check box is found by its text, the IMMOBILIZED constant, and the status
		// applies to both selected creatures.
		javax.swing.JCheckBox immobilized = await("the statuses", () -> Gui.find(javax.swing.JCheckBox.class, b -> AbstractCreatureInPlay.IMMOBILIZED.equals(b.getText())));
		SwingUtilities.invokeAndWait(() -> immobilized.setSelected(true));
		Gui.click(Gui.button("OK"));
		await("immobilized", () -> orc.isImmobilized() && goblin.isImmobilized());
	}

	@Test
	void restRefillsAndCloneAndDeleteChangeThePopulation() throws Exception {
		DM dm = host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		GenericTrait rage = new GenericTrait();
		rage.setName("Rage");
		rage.getPools().add(new Pool(PoolUsageTypes.PER_DAY, 3));
		// The per-day pool holds 3 charges but is emptied, and the hit points are set to 2, so
		// each kind of rest shows its own effect.
		rage.getPools().get(0).setRemainingCharges(0);
		orc.getTemplate().getTraits().put("Rage", rage);
		orc.getTemplate().setHP(2);

		pick(dm, orc, "Rest", "Hit Points");
		await("rested", () -> 20 == orc.getTemplate().getHP());
		// Resting hit points refills HP only; the per-day pool is still 0 until "Per Day" is
		// picked.
		assertEquals(0, rage.getPools().get(0).getRemainingCharges());
		pick(dm, orc, "Rest", "Per Day");
		await("the pool refilled", () -> 3 == rage.getPools().get(0).getRemainingCharges());
		assertTrue(Gui.logged(dm, " rests."));

		pick(dm, orc, "Clone");
		// The clone is the other creature named "Orc".
		CreatureInPlay clone = await("the clone", () -> dm.accessGameNative().getAllCreatures().stream().filter(c -> c != orc && "Orc".equals(c.getName())).findFirst().orElse(null));
		Point at = orc.getLocation();
		// The clone is placed one square east of the original and is active, with its own template
		// object.
		assertEquals(new Point(at.x + 1, at.y), clone.getLocation());
		assertTrue(dm.accessGameNative().isCreatureActive(clone));
		assertFalse(clone.getTemplate() == orc.getTemplate());

		pick(dm, orc, "Light", "Attach Light");
		await("the light", () -> 1 == orc.getLights().size() && dm.accessMaps().accessCurrentMap().getLights().contains(orc.getLights().get(0)));
		pick(dm, orc, "Delete");
		Gui.click(Gui.button("OK"));
		await("the delete", () -> !dm.accessGameNative().getAllCreatures().contains(orc));
		// Deleting the orc also removes the light attached to it from the map, and frees its
		// square.
		assertTrue(dm.accessMaps().accessCurrentMap().getLights().isEmpty());
		assertEquals(null, dm.accessMaps().accessCurrentMap().getCreature(at));

		CreatureInPlay rat = CreatureSheetTest.create(dm, "Rat", false);
		// After the delete the population is the clone and the rat, so only the clone remains once
		// all passives are gone.
		pick(dm, rat, "Delete ALL Passives");
		Gui.click(Gui.button("OK"));
		await("no passives", () -> dm.accessGameNative().getPassives().isEmpty());
		assertEquals(Arrays.asList(clone), dm.accessGameNative().getAllCreatures());
	}

	/**
	 * The trait named "Per Day" has no pools, and the rest must still complete and log.
	 */
	@Test
	void restGoesOnPastAFeatureNamedAfterTheRestThatHasNoPools() throws Exception {
		DM dm = host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		GenericTrait perDay = new GenericTrait();
		perDay.setName("Per Day");
		orc.getTemplate().getTraits().put("Per Day", perDay);

		pick(dm, orc, "Rest", "Per Day");
		await("the rest logged", () -> Gui.logged(dm, " rests."));
	}

	@Test
	void cloneDeleteAndDeleteAllPassivesReachTheJoinedPlayerAtOnce() throws Exception {
		DM dm = new DM();
		PC pc = Gui.hostAndJoin(dm, "Population");
		await("the blank map", () -> dm.accessMaps().accessCurrentMap());
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		CreatureInPlay rat = CreatureSheetTest.create(dm, "Rat", false);
		// The player's game holds both creatures before the menu is used, so each count below
		// measures one change.
		await("the player's orc and rat", () -> 2 == pc.accessGame().getAllCreatures().size());

		pick(dm, orc, "Clone");
		await("the player's clone", () -> 3 == pc.accessGame().getAllCreatures().size());
		pick(dm, orc, "Delete");
		Gui.click(Gui.button("OK"));
		await("the orc gone from the player's game", () -> null == pc.accessGame().accessCreatureByUIN(orc.getUIN()));
		pick(dm, rat, "Delete ALL Passives");
		Gui.click(Gui.button("OK"));
		await("the rat gone from the player's game", () -> null == pc.accessGame().accessCreatureByUIN(rat.getUIN()));
		assertEquals(1, pc.accessGame().getAllCreatures().size());
	}

	@Test
	void saveTalkRotateAlterAndLocationEachDoTheirOneThing() throws Exception {
		DM dm = host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		String[] save = new String[1];
		// The first sub-element of "Save/Check" is its popup, and the first element of that popup
		// is the first save item; its text names the save picked next.
		SwingUtilities.invokeAndWait(() -> save[0] = ((JMenuItem) item(dm.accessCreatureMenu(orc), "Save/Check").getSubElements()[0].getSubElements()[0]).getText());
		pick(dm, orc, "Save/Check", save[0]);
		await("the save", () -> Gui.logged(dm, " rolls " + save[0] + " save: "));
		pick(dm, orc, "Talk");
		type("Grr!");
		// Only an OK button inside a JOptionPane is clicked, not an OK button of another window.
		Gui.click(await("OK", () -> Gui.find(javax.swing.AbstractButton.class, b -> "OK".equals(b.getText()) && null != SwingUtilities.getAncestorOfClass(JOptionPane.class, b))));
		await("the words", () -> Gui.logged(dm, ": Grr!"));
		pick(dm, orc, "Action", "Move");
		await("the action", () -> Gui.logged(dm, " takes a move action."));
		pick(dm, orc, "Rotate", "East");
		// East turns the orc to a facing of 90.
		await("the turn", () -> 90 == orc.getTemplate().getFacing());
		pick(dm, orc, "Alter", "Hide from Players");
		await("hidden", () -> CreatureInPlay.HIDDEN == orc.getVisibilityMask());
		// A hidden creature is left out of the game model built for players.
		assertTrue(dm.accessGameNative().buildPublicGameModel("Feet", false, null, null, null).getAllCreatures().isEmpty());
		pick(dm, orc, "Location", "To Limbo");
		Point at = orc.getLocation();
		await("in limbo", () -> orc.inLimbo());
		assertEquals(null, dm.accessMaps().accessCurrentMap().getCreature(at));
	}

	/**
	 * Waits for a dialog whose title is exactly title.
	 */
	private static JDialog card(String title) throws InterruptedException {
		return await(title, () -> Gui.find(JDialog.class, d -> title.equals(d.getTitle())));
	}

	/**
	 * Looks for OK only inside the given card, so no other window's OK is pressed.
	 */
	private static void pressOK(JDialog card) {
		Gui.click(Gui.find(card, javax.swing.AbstractButton.class, b -> "OK".equals(b.getText())));
	}

	@Test
	void anAttackRollsToHitThenItsDamageWhichATrustedPlayerGetsWithoutOK() throws Exception {
		DM dm = host();
		CreatureInPlay orc = CreatureSheetTest.create(dm, "Orc", true);
		CreatureInPlay goblin = CreatureSheetTest.create(dm, "Goblin", true);
		goblin.getTemplate().setHPMax(100);
		goblin.getTemplate().setHP(100);
		// With HP 100 and AC -50, the goblin survives repeated hits and is easy to hit; fire
		// resistance 2 reduces the fire part.
		goblin.getTemplate().setAC(-50);
		goblin.getTemplate().getER().accessResistance("fire").setResistance(2);
		CreatureAttack axe = new CreatureAttack();
		axe.setName("Axe");
		// No die threatens a critical, so the damage is the plain sum.
		axe.setThreatRange(21);
		// Two damages: 3 untyped and 4 fire.
		axe.getDamages().add(new CreatureAttackDamage("3"));
		axe.getDamages().add(new CreatureAttackDamage("4", "fire"));
		orc.getTemplate().getAttacks().add(axe);

		pick(dm, orc, "Attack");
		Gui.click(Gui.button("OK"));
		await("the target", () -> Gui.find(JOptionPane.class, o -> String.valueOf(o.getMessage()).contains("attacks")));
		Gui.click(Gui.button("OK"));
		// Repeats until an attack hits, which shows as a Resolve Damage card: the first pass
		// resolves the attack already picked, and later passes pick Repeat Attack. The 300 ms
		// pause lets a card opened by a hit appear before the condition is checked again.
		for (int i = 0; null == Gui.find(JDialog.class, d -> "Resolve Damage".equals(d.getTitle())); i++) {
			if (i > 0)
				pick(dm, orc, "Repeat Attack");
			pressOK(card("Resolve Attack"));
			await("the attack resolved", () -> null == Gui.find(JDialog.class, d -> "Resolve Attack".equals(d.getTitle())));
			Thread.sleep(300);
		}
		pressOK(card("Resolve Damage"));
		// If "fire" is a known resistance, 2 of the 4 fire damage is resisted: 100 - 3 - 2 = 95;
		// otherwise 100 - 3 - 4 = 93.
		int fire = CreatureElementalResistance.fetchER().contains("fire") ? 2 : 4;
		await("the damage", () -> 100 - 3 - fire == goblin.getTemplate().getHP());
		await("the damage logged", () -> Gui.logged(dm, " damage"));

		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_TRUST_PLAYERS, true);
		// Trusts players with a delay of 1, so a card for a player's attack applies its damage on
		// its own after a countdown.
		dm.accessPreferences().assignObject(D20PreferencesModel_DM.KEY_TRUSTED_PLAYER_DELAY, 1);
		int before = goblin.getTemplate().getHP();
		// The hit is built directly from a player-marked declaration rather than through the menu.
		ResolvedCreatureAttack hit = new ResolvedCreatureAttack(marked(orc, axe, goblin), 15, 2, false, false);
		dm.demandCard(new ResolveDamageCard(dm, hit));
		await("the damage without OK", () -> before > goblin.getTemplate().getHP());

		// Waits for the first card to close so that card("Resolve Damage") finds the new one.
		await("the first card to close", () -> null == Gui.find(JDialog.class, d -> "Resolve Damage".equals(d.getTitle())));
		int after = goblin.getTemplate().getHP();
		dm.demandCard(new ResolveDamageCard(dm, new ResolvedCreatureAttack(marked(orc, axe, goblin), 15, 2, false, false)));
		JDialog countdown = card("Resolve Damage");
		await("the countdown", () -> ((com.calsatro.d20.laf.BlockerView) countdown.getContentPane()).isBlocking());
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Component c = countdown.getContentPane();
			// A mouse press on the blocking content pane during the countdown; 1.5 s later no
			// damage was applied and the card still shows.
			c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
		});
		Thread.sleep(1500);
		assertEquals(after, goblin.getTemplate().getHP());
		assertTrue(countdown.isShowing());
		SwingUtilities.invokeAndWait(countdown::dispose);

		// closed with the title bar's X during the countdown, the card applies nothing
		dm.demandCard(new ResolveDamageCard(dm, new ResolvedCreatureAttack(marked(orc, axe, goblin), 15, 2, false, false)));
		JDialog closed = card("Resolve Damage");
		await("the second countdown", () -> ((com.calsatro.d20.laf.BlockerView) closed.getContentPane()).isBlocking());
		// WINDOW_CLOSING is what the title bar's X sends.
		SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(1500);
		assertEquals(after, goblin.getTemplate().getHP());
		assertFalse(closed.isDisplayable(), "the closed card is disposed");
	}

	/**
	 * Builds a declaration of attacker using attack on target and marks it with markPlayer; each
	 * card in the trusted-player part of the test is built from one.
	 */
	private static DeclaredCreatureAttack marked(CreatureInPlay attacker, CreatureAttack attack, CreatureInPlay target) {
		DeclaredCreatureAttack declared = new DeclaredCreatureAttack(attacker, attack, new Target_CreatureInPlay(target));
		declared.markPlayer();
		return declared;
	}
}
