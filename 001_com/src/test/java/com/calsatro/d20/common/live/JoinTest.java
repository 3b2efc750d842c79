/*
 * Hosts a judge on a free port with the password "pw", then drives the player's launcher in the
 * same JVM against it. The tests share the judge and its port and run by their Order values: a
 * launch file fills the fields, wrong port and wrong password each give a message, a correct join
 * opens the player's window, and the judge's calls then act on that player. A last test connects a
 * second bare transport client and checks that its disconnect removes it from the judge's player
 * list.
 */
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
import com.calsatro.d20.common.handout.HandoutGump;
import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.transport.BridgeFromDM;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.transport.client.TransportClientImpl;
import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.sengent.common.FileLibrary;
import com.sengent.common.ObjectLibrary;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A player joins a judge over TCP, and the judge's calls act on the player.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JoinTest {
	/**
	 * Set once in the setup and used by every test, so the tests depend on running in their
	 * declared order.
	 */
	private static DM _dm;
	private static int _port;

	/**
	 * Binding port 0 lets the system choose a free port, which is read and released when the
	 * socket closes; the port can be taken again before it is used.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void hostAndOpenJoin() throws Exception {
		File root = new File("judge/campaigns/Joined");
		new File(root, "res").mkdirs();
		_port = freePort();
		_dm = new DM();
		_dm.assignUsername("GM");
		_dm.assignCampaign(new CampaignBootstrap_DM(root));
		_dm.accessAuthenticator().setSessionPassword("pw");
		_dm.assignServerPort(_port);
		_dm.pokeTitleIP("127.0.0.1:" + _port);
		_dm.doAppInit(null, false);

		// The last launch was a direct TCP one.
		Properties last = new Properties();
		last.setProperty("enable_tcp", "true");
		// Stored under player/pref before D20.main runs, so the launcher starts from these
		// preferences.
		FileLibrary.storeProperties(last, new File("player/pref/launch.prp"), null);

		D20.main(new String[0]);
		click(button("Join a Game"));
		// Returns once the reference combo's first item is "None", meaning the launch panel has
		// put in its saved values.
		Gui.awaitLaunchReady(false);
	}

	/**
	 * Only the name field is awaited; the password field and both combos are read right after it,
	 * once the panel shows. All four are set in one event-thread task.
	 */
	private static void fill(String alias, String password, int port) throws Exception {
		JTextField name = await("alias", () -> Gui.field(LivePanel_LaunchAbstract.Tooltips.NAME));
		JTextField pass = Gui.field(LivePanel_LaunchAbstract.Tooltips.PASS);
		JComboBox<?> ip = find(JComboBox.class, c -> LivePanel_LaunchAbstract.Tooltips.IP.equals(c.getToolTipText()));
		JComboBox<?> hostPort = find(JComboBox.class, c -> LivePanel_LaunchAbstract.Tooltips.PORT.equals(c.getToolTipText()));
		SwingUtilities.invokeAndWait(() -> {
			name.setText(alias);
			pass.setText(password);
			ip.setSelectedItem("127.0.0.1");
			hostPort.setSelectedItem(Integer.toString(port));
		});
	}

	@Test
	@Order(1)
	void launchFileFillsTheFields() throws Exception {
		File file = new File("game.d20pro");
		// This launch file carries alias, IP, password, port and http_port; the next one leaves
		// out both ports.
		Files.writeString(file.toPath(), "<launch><alias>Robin</alias><IP>10.1.2.3</IP><password>x</password><port>4242</port><http_port>8091</http_port></launch>");
		click(button("Open Launch File..."));
		JFileChooser chooser = await("the chooser", () -> find(JFileChooser.class, c -> true));
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
		await("the alias", () -> fieldHolds(LivePanel_LaunchAbstract.Tooltips.NAME, "Robin"));
		// the file's fields are filled in one Swing event, which ends before this one runs
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("4242", find(JComboBox.class, c -> LivePanel_LaunchAbstract.Tooltips.PORT.equals(c.getToolTipText())).getSelectedItem());

		Files.writeString(file.toPath(), "<launch><alias>Robin</alias><IP>10.1.2.3</IP><password>x</password></launch>");
		click(button("Open Launch File..."));
		JFileChooser again = await("the chooser", () -> find(JFileChooser.class, c -> true));
		SwingUtilities.invokeAndWait(() -> {
			again.setSelectedFile(file.getAbsoluteFile());
			again.approveSelection();
		});
		// The second file, without a port, leaves the fields and shows only this message.
		assertEquals("Launch file is missing the port", dismissMessage());
	}

	@Test
	@Order(2)
	void errorsTheCodeChecks() throws Exception {
		// A freshly freed port has nothing listening on it, which gives the not-found message.
		fill("Pat", "pw", freePort());
		click(button("OK"));
		String notFound = dismissMessage();
		assertTrue(notFound.startsWith("A Judge Server was not found at 127.0.0.1."), notFound);

		// The right port with the wrong password reaches the judge and is refused for the alias
		// Pat.
		fill("Pat", "wrong", _port);
		click(button("OK"));
		String refused = dismissMessage();
		assertTrue(refused.startsWith("Incorrect password for Pat."), refused);
	}

	@Test
	@Order(3)
	void joinOpensThePlayersWindowWithTheJudgesGame() throws Exception {
		fill("Pat", "pw", _port);
		click(button("OK"));
		// The title joins the IP, the port and the campaign folder name Joined.
		await("the player's window", () -> Arrays.stream(Frame.getFrames())
				.anyMatch(f -> f.isShowing() && f.getTitle().equals("Player - 127.0.0.1:" + _port + " - Joined")));
		await("the judge to see the player", () -> 1 == _dm.accessChannels().accessPlayerList().size());
		// The player app is taken from the Rules singleton, as the launcher runs in this JVM.
		PC pc = (PC) Rules.getInstance().getAbstractApp();
		// The game blocker stops blocking once the judge's game has arrived.
		await("the game to arrive", () -> !pc.accessGameBlockerView().isBlocking());
	}

	@Test
	@Order(4)
	void judgesCallsActOnThePlayer() throws Exception {
		PC pc = (PC) Rules.getInstance().getAbstractApp();
		// Pat is the only player at this point, so the first entry in the list is Pat's channel.
		ChannelBox box = (ChannelBox) _dm.accessChannels().accessPlayerList().values().iterator().next();

		_dm.accessChannels().messageToAll(GameLogTokenFactory.buildSystemMessage("Roll for initiative"));
		await("the log entry", () -> Gui.logged(pc, "Roll for initiative"));
		// This message goes through Pat's stub alone, not to all players.
		box.accessStub().discreteMessage("Psst");
		await("the system message", () -> Gui.logged(pc, "Psst"));
		// The player logs the hyperlink with a "GM Trigger: " prefix and the target in brackets.
		_dm.accessChannels().triggerHyperlink(new D20Hyperlink("Lore", "file:///nowhere"), null);
		await("the hyperlink", () -> Gui.logged(pc, "GM Trigger: Lore (file:///nowhere)"));

		DMMapModel map = new DMMapModel(1L, "Cave", new Dimension(10, 8));
		_dm.accessMaps().accessOpenMaps().add(map);
		_dm.accessGameNative().setCurrentRound((short) 3);
		// Sent on a separate thread, so the await below polls while the send runs.
		new Thread(() -> _dm.accessChannels().sendGameAndMap(_dm.accessGameNative(), map, null)).start();
		await("the game and map", () -> 3 == pc.accessGame().accessCurrentRound() && pc.accessMapView().hasMap());
		assertEquals("Cave", pc.accessMapView().accessMap().getName());

		StoredHandoutReference letter = new StoredHandoutReference(7, "Letter");
		ArrayList<StoredHandoutReference> handouts = new ArrayList<>(Collections.singletonList(letter));
		// Sending the same list again after the rename keeps one gump, whose title follows the new
		// name.
		_dm.accessChannels().sendHandouts(handouts);
		await("the handout", () -> pc.accessMenu().retrieveGumps(HandoutGump.class).size() == 1);
		letter.setName("Old Letter");
		_dm.accessChannels().sendHandouts(handouts);
		await("the new name", () -> "Old Letter".equals(pc.accessMenu().retrieveGumps(HandoutGump.class).get(0).accessTitle()));
		// An empty list revokes the handout: the player logs the revocation and closes its gump.
		_dm.accessChannels().sendHandouts(new ArrayList<>());
		await("the revocation", () -> Gui.logged(pc, "Handout Old Letter has been revoked."));
		assertTrue(pc.accessMenu().retrieveGumps(HandoutGump.class).isEmpty());

		assertEquals("Pat", box.accessStub().fetchCryptPacket().getUsername());
	}

	@Test
	@Order(5)
	void aPlayersDisconnectRemovesIt() throws Exception {
		// A second client, Sam, joins with the same password but no window, so the list grows to 2
		// and falls back to 1 after the disconnect.
		TransportClientImpl other = new TransportClientImpl(D20.VERSION, new BridgeFromDM(), DMStubOnPC.class);
		other.initiateServerConnection(new LogonID(null, "Sam", ObjectLibrary.md5Data("pw".getBytes()), D20.VERSION), "127.0.0.1", _port, 5000);
		await("the second player", () -> 2 == _dm.accessChannels().accessPlayerList().size());
		other.disconnect();
		await("the second player to go", () -> 1 == _dm.accessChannels().accessPlayerList().size());
	}
}
