package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static com.calsatro.d20.common.live.Gui.button;
import static com.calsatro.d20.common.live.Gui.click;
import static com.calsatro.d20.common.live.Gui.dismissMessage;
import static com.calsatro.d20.common.live.Gui.fieldHolds;
import static com.calsatro.d20.common.live.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.live.lobby.GameLobbySessionClient;
import com.calsatro.d20.common.live.lobby.GameLobbySessionManager;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.FileLibrary;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lobbystandin.LobbyStandIn;
import lobbystandin.PubSubRelay;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Lobby sessions and channel mode, against the stand-in lobby server and relay.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LobbyTest {
	/**
	 * The judge app captured once hosting succeeds in order 5; it stays null until then and is
	 * read by order 6.
	 */
	private static DM _dm;

	@BeforeAll
	static void standInsAndAnActiveCampaign() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back with getPort when
		// the properties are set below.
		PubSubRelay relay = new PubSubRelay(0, false);
		relay.start();
		LobbyStandIn lobby = new LobbyStandIn(0, relay::isOnline);
		lobby.start();
		System.setProperty("d20.relay.host", "127.0.0.1");
		System.setProperty("d20.relay.port", Integer.toString(relay.getPort()));
		System.setProperty("d20.lobby.locator", "http://127.0.0.1:" + lobby.getPort() + "/lobby.locator");

		// Makes "Lobby" the active campaign on disk, which is why the window titles awaited later
		// end in "- Lobby".
		new File("judge/campaigns/Lobby/res").mkdirs();
		Properties active = new Properties();
		active.setProperty("campaign", "Lobby");
		FileLibrary.storeProperties(active, new File("judge/pref/campaign.prp"), null);
		// Seeds a second session owned by "Other" before any UI opens; orders 3 and 4 rely on it
		// being listed next to "Alpha".
		GameLobbySessionClient.create("Zeta", "Other");
	}

	/**
	 * Picks the On or Off radio button of the Direct IP pair only, by requiring a sibling label
	 * starting with "Direct IP", since other On/Off buttons may share the panel.
	 */
	private static JRadioButton directIp(String onOff) {
		return find(JRadioButton.class, r -> onOff.equals(r.getText())
				&& Arrays.stream(r.getParent().getComponents()).anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("Direct IP")));
	}

	/**
	 * Sessions arrive from the lobby asynchronously, so this waits for any session table that
	 * already has rows.
	 */
	private static MultiSortTable table() throws InterruptedException {
		return await("the sessions", () -> find(MultiSortTable.class, t -> t.getRowCount() > 0));
	}

	/**
	 * Reads column 0 of each row in view order, so the result reflects the table's current sort
	 * and search filter.
	 */
	private static Object[] names(MultiSortTable table) {
		Object[] names = new Object[table.getRowCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = table.getValueAt(i, 0);
		return names;
	}

	/**
	 * Opens a launch panel and waits until its saved values are in.
	 */
	private static void openLaunch(String nature) throws Exception {
		// Every call starts a fresh launcher; the argument tells awaitLaunchReady whether the host
		// panel or the join panel is expected.
		D20.main(new String[0]);
		click(button(nature));
		Gui.awaitLaunchReady("Host a Game".equals(nature));
	}

	@Test
	@Order(1)
	void directIpOffUsesTheLobby() throws Exception {
		openLaunch("Host a Game");
		JTextField session = await("the session box", () -> Gui.field(LivePanel_LaunchAbstract.Tooltips.GAME_SESSION));
		// Turning Direct IP on must disable the session box, and turning it off must enable it
		// again along with the Lobby button.
		click(directIp("On"));
		await("the session box off", () -> !session.isEnabled());
		click(directIp("Off"));
		await("the session box on", () -> session.isEnabled());
		assertTrue(button("Lobby").isEnabled());
	}

	@Test
	@Order(2)
	void createSessionSelectsTheNewRow() throws Exception {
		// Field edits are made on the event thread with invokeAndWait so that they are done before
		// the next click.
		SwingUtilities.invokeAndWait(() -> Gui.field(LivePanel_LaunchAbstract.Tooltips.NAME).setText("GM"));
		click(button("Lobby"));
		click(button("Create Session..."));
		// The new-session dialog's name box is found as the only empty text field inside a
		// JDialog.
		JTextField name = await("the name", () -> find(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) instanceof JDialog && f.getText().isEmpty()));
		SwingUtilities.invokeAndWait(() -> name.setText("Alpha"));
		click(await("OK", () -> find(AbstractButton.class, b -> "OK".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) instanceof JDialog)));
		// Waiting for a selected row checks that the newly created session is selected as soon as
		// it appears.
		MultiSortTable table = await("the new row", () -> find(MultiSortTable.class, t -> t.getSelectedRow() >= 0));
		assertEquals("Alpha", table.getValueAt(table.getSelectedRow(), 0));
	}

	@Test
	@Order(3)
	void tableIsSortedAndSearched() throws Exception {
		MultiSortTable table = table();
		// Only "Alpha" and "Zeta" exist at this point, so name order puts "Alpha" first.
		assertEquals(Arrays.asList("Alpha", "Zeta"), Arrays.asList(names(table)));
		JTextField search = find(JTextField.class, f -> "Search".equals(f.getText()));
		// The lower-case "other" matches only Zeta's owner "Other", so the search covers the owner
		// column and ignores case; clearing it restores both rows.
		SwingUtilities.invokeAndWait(() -> search.setText("other"));
		await("the owner's session", () -> Arrays.equals(new Object[] { "Zeta" }, names(table)));
		SwingUtilities.invokeAndWait(() -> search.setText(""));
		await("all sessions", () -> 2 == table.getRowCount());
	}

	@Test
	@Order(4)
	void deleteAsksThenRemoves() throws Exception {
		MultiSortTable table = table();
		SwingUtilities.invokeAndWait(() -> table.setSelectedModelRow(Arrays.asList(names(table)).indexOf("Zeta")));
		click(button("Delete"));
		// The confirmation is any option pane; it is answered Yes and its window disposed later on
		// the event thread, which lets the Delete handler go on and remove the row.
		JOptionPane confirm = await("the confirmation", () -> find(JOptionPane.class, p -> true));
		SwingUtilities.invokeLater(() -> {
			confirm.setValue(JOptionPane.YES_OPTION);
			SwingUtilities.getWindowAncestor(confirm).dispose();
		});
		await("the row to go", () -> Arrays.equals(new Object[] { "Alpha" }, names(table)));
	}

	@Test
	@Order(5)
	void hostInChannelModeShowsOnline() throws Exception {
		MultiSortTable table = table();
		// After the delete only "Alpha" is left, so it is row 0.
		SwingUtilities.invokeAndWait(() -> table.setSelectedModelRow(0));
		// The first OK carries the chosen session into the launch panel; the second OK, after the
		// password is set, launches the judge.
		click(button("OK"));
		await("the session", () -> fieldHolds(LivePanel_LaunchAbstract.Tooltips.GAME_SESSION, "Alpha"));
		SwingUtilities.invokeAndWait(() -> Gui.field(LivePanel_LaunchAbstract.Tooltips.PASS).setText("pw"));
		click(button("OK"));
		await("the judge's window", () -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("Judge - Alpha - Lobby")));
		// Kept for order 6, which joins this judge as a player.
		_dm = (DM) Rules.getInstance().getAbstractApp();
		Properties saved = new Properties();
		FileLibrary.loadProperties(saved, new File("judge/pref/launch.prp"));
		// Saved launch preferences must record TCP as off, which confirms that channel mode was
		// chosen rather than Direct IP.
		assertEquals("false", saved.getProperty("enable_tcp"));

		// A separate lobby client polls until the lobby reports that the judge is connected to
		// "Alpha".
		GameLobbySessionManager players = new GameLobbySessionManager(false);
		players.initialize();
		await("the session online", () -> players.getByName("Alpha").isDmConnected());
	}

	@Test
	@Order(6)
	void joinInChannelMode() throws Exception {
		// The player launches in the same JVM as the running judge, so both apps talk through the
		// relay.
		openLaunch("Join a Game");
		click(directIp("Off"));
		click(button("Lobby"));
		MultiSortTable table = table();
		// Column 2 shows the status; the join waits until the judge's session reads "Online".
		await("online", () -> "Online".equals(table.getValueAt(0, 2)));
		SwingUtilities.invokeAndWait(() -> table.setSelectedModelRow(0));
		click(button("OK"));
		await("the session", () -> fieldHolds(LivePanel_LaunchAbstract.Tooltips.GAME_SESSION, "Alpha"));
		SwingUtilities.invokeAndWait(() -> {
			Gui.field(LivePanel_LaunchAbstract.Tooltips.NAME).setText("Pat");
			Gui.field(LivePanel_LaunchAbstract.Tooltips.PASS).setText("pw");
		});
		click(button("OK"));
		await("the player's window", () -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("Player - Alpha - Lobby")));
		// The judge must list exactly one player, the one joined here, before the game can arrive.
		await("the judge to see the player", () -> 1 == _dm.accessChannels().accessPlayerList().size());
		PC pc = (PC) Rules.getInstance().getAbstractApp();
		await("the game to arrive", () -> !pc.accessGameBlockerView().isBlocking());
		// A system message sent from the judge to everyone must show up in the player's log, which
		// proves that messages pass through the channel.
		_dm.accessChannels().messageToAll(GameLogTokenFactory.buildSystemMessage("Welcome"));
		await("the judge's call", () -> Gui.logged(pc, "Welcome"));
	}

	@Test
	@Order(7)
	void aJudgeMayNotPickAnOnlineSession() throws Exception {
		openLaunch("Host a Game");
		click(button("Lobby"));
		MultiSortTable table = table();
		// "Alpha" is online because the judge from order 5 is still running, and a host may not
		// pick an online session.
		await("online", () -> "Online".equals(table.getValueAt(0, 2)));
		SwingUtilities.invokeAndWait(() -> table.setSelectedModelRow(0));
		click(button("OK"));
		// dismissMessage closes the message dialog and returns its text for the check.
		assertEquals("Unable to choose online session", dismissMessage());
	}

	@Test
	@Order(8)
	void aSessionWithoutANameLeavesTheOthersListed() throws Exception {
		// the stand-in refuses a session without a name, so a lobby that lists one is served here
		String lobby = System.getProperty("d20.lobby.locator");
		// Gui.serve is given a path and a body and returns a base URL; the first session here has
		// no "name" field, unlike the second.
		String sessions = Gui.serve("/game-session", "[{\"id\":1,\"owner\":\"Ann\",\"createdAt\":0,\"dmConnected\":false},"
				+ "{\"id\":2,\"name\":\"Beta\",\"owner\":\"Bob\",\"createdAt\":0,\"dmConnected\":false}]");
		System.setProperty("d20.lobby.locator", Gui.serve("/lobby.locator", sessions.substring("http://".length())) + "/lobby.locator");
		try {
			openLaunch("Host a Game");
			click(button("Lobby"));
			MultiSortTable table = await("the named session", () -> find(MultiSortTable.class, t -> Arrays.asList(names(t)).contains("Beta")));
			// Both rows must be listed, so the session without a name does not keep "Beta" out of
			// the table.
			assertEquals(2, table.getRowCount());
		} finally {
			System.setProperty("d20.lobby.locator", lobby);
		}
	}
}
