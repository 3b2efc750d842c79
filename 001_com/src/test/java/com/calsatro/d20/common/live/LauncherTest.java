/*
 * Walks the judge's path through the launcher in one run: with no judge folder, the launcher
 * starts, creates and activates a campaign, checks the alias, hosts a game, and on a second start
 * comes back with the saved values. The tests run by their Order values and share the open windows
 * and the files written, so each one starts where the previous one ended.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static com.calsatro.d20.common.live.Gui.button;
import static com.calsatro.d20.common.live.Gui.click;
import static com.calsatro.d20.common.live.Gui.dismissMessage;
import static com.calsatro.d20.common.live.Gui.fieldHolds;
import static com.calsatro.d20.common.live.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.D20;
import com.calsatro.d20.dm.transport.PlayerMessenger;
import com.sengent.common.FileLibrary;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The launcher as the judge uses it: start, campaigns, hosting.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherTest {
	private static JTextField field(String tooltip) throws InterruptedException {
		return await(tooltip, () -> Gui.field(tooltip));
	}

	/**
	 * The campaign dialogs have their own OK buttons, so only an OK that is not inside a JDialog
	 * is the launcher's.
	 */
	private static AbstractButton launcherOK() throws InterruptedException {
		return await("OK", () -> find(AbstractButton.class, b -> "OK".equals(b.getText()) && !(SwingUtilities.getWindowAncestor(b) instanceof JDialog)));
	}

	@BeforeAll
	static void noJudgeYet() throws Exception {
		File judge = new File("judge");
		if (judge.exists())
			try (Stream<Path> paths = Files.walk(judge.toPath())) {
				// Paths are deleted in reverse order so that files go before their folders, since
				// File.delete fails on a folder that still holds anything.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
	}

	@Test
	@Order(1)
	void startShowsHostAGame() throws Exception {
		D20.main(new String[0]);
		assertTrue(button("Host a Game").isEnabled());
	}

	@Test
	@Order(2)
	void okWaitsForAnActiveCampaign() throws Exception {
		// No campaign is active because the judge folder was removed before the first test.
		assertNull(LivePanel_ManageCampaigns.loadActiveCampaign());
		click(button("Host a Game"));
		// With none active, the launcher goes on to the campaigns.
		button("Create Campaign...");
		// Cancelling the campaigns leaves the field showing "<click here>" and the launcher's OK
		// disabled.
		click(button("Cancel"));
		await("no campaign", () -> fieldHolds(LivePanel_LaunchAbstract.Tooltips.CAMPAIGN, "<click here>"));
		assertFalse(launcherOK().isEnabled());

		click(button("Manage..."));
		click(button("Create Campaign..."));
		// The campaign name is the only text field inside a dialog at this point.
		JTextField name = await("name", () -> find(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) instanceof JDialog));
		SwingUtilities.invokeAndWait(() -> name.setText("Main"));
		click(await("dialog OK", () -> find(AbstractButton.class, b -> "OK".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) instanceof JDialog)));
		await("the campaign's folder", () -> new File("judge/campaigns/Main/res").isDirectory());

		// The launcher's OK is disabled here, so the first enabled OK is the campaign manager's,
		// which activates Main.
		AbstractButton activate = await("activate", () -> find(AbstractButton.class, b -> "OK".equals(b.getText()) && b.isEnabled()));
		click(activate);
		await("the campaign", () -> fieldHolds(LivePanel_LaunchAbstract.Tooltips.CAMPAIGN, "Main"));
		assertTrue(launcherOK().isEnabled());
		assertEquals("Main", LivePanel_ManageCampaigns.loadActiveCampaign().accessCampaignName());
	}

	@Test
	@Order(3)
	void hostOpensTheJudgesWindow() throws Exception {
		AbstractButton ok = launcherOK();
		click(ok);
		// An empty alias is refused first; "G<M>" is refused next with the formatter's
		// invalid-character message.
		assertEquals("Please enter your alias.", dismissMessage());
		JTextField alias = field(LivePanel_LaunchAbstract.Tooltips.NAME);
		SwingUtilities.invokeAndWait(() -> alias.setText("G<M>"));
		click(ok);
		assertEquals(PlayerMessenger.formatErrorMessage_ParticipantNameWithInvalidCharacters("G<M>"), dismissMessage());

		SwingUtilities.invokeAndWait(() -> alias.setText("GM"));
		// The button is picked by a sibling label starting with "Direct IP", so an "On" button in
		// another row is not taken.
		JRadioButton tcp = find(JRadioButton.class, r -> "On".equals(r.getText())
				&& Arrays.stream(r.getParent().getComponents()).anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("Direct IP")));
		click(tcp);
		click(ok);

		JFrame judge = await("the judge's window", () -> (JFrame) Arrays.stream(Frame.getFrames())
				.filter(f -> f.isShowing() && f.getTitle().startsWith("Judge - ")).findFirst().orElse(null));
		// The judge's title ends with the port 10101 and the campaign name Main.
		assertTrue(judge.getTitle().endsWith(":10101 - Main"));
		await("the launcher to close", () -> Arrays.stream(Frame.getFrames()).noneMatch(f -> f.isShowing() && f.getTitle().equals("Tabletop Launcher")));

		Properties saved = new Properties();
		// Hosting saves the alias and the TCP choice to judge/pref/launch.prp, which the next
		// start reads back.
		FileLibrary.loadProperties(saved, new File("judge/pref/launch.prp"));
		assertEquals("GM", saved.getProperty("name"));
		assertEquals("true", saved.getProperty("enable_tcp"));

		// The next start comes back with the saved values.
		D20.main(new String[0]);
		click(button("Host a Game"));
		await("the saved alias", () -> fieldHolds(LivePanel_LaunchAbstract.Tooltips.NAME, "GM"));
		// The active campaign is loaded after the saved alias, off the Swing thread.
		await("OK enabled", () -> find(AbstractButton.class, b -> "OK".equals(b.getText()) && b.isEnabled() && !(SwingUtilities.getWindowAncestor(b) instanceof JDialog)));
	}
}
