package com.calsatro.d20.common.live;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Finds and presses components in the open windows, as a user would.
 */
public final class Gui {
	private Gui() {
	}

	public static <T> T await(String what, Supplier<T> probe) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			T found = probe.get();
			if (null != found && !Boolean.FALSE.equals(found))
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out waiting for " + what);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				T found = find(w, type, test);
				if (null != found)
					return found;
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && c.isShowing() && test.test((T) c))
			return (T) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (null != found)
					return found;
			}
		return null;
	}

	/**
	 * @return the showing text field with the tooltip, or null
	 */
	public static JTextField field(String tooltip) {
		return find(JTextField.class, f -> tooltip.equals(f.getToolTipText()));
	}

	/**
	 * @return whether the showing text field with the tooltip holds the text
	 */
	public static boolean fieldHolds(String tooltip, String text) {
		JTextField f = field(tooltip);
		return null != f && text.equals(f.getText());
	}

	/**
	 * Waits until the launch panel has put in its saved values: the judge's ends with its campaign,
	 * the player's with its reference choice.
	 */
	public static void awaitLaunchReady(boolean judge) throws InterruptedException {
		if (judge)
			await("the campaign", () -> null != field(LivePanel_LaunchAbstract.Tooltips.CAMPAIGN) && !field(LivePanel_LaunchAbstract.Tooltips.CAMPAIGN).getText().isEmpty());
		else
			await("the reference choice", () -> null != find(JComboBox.class, c -> c.getItemCount() > 0 && "None".equals(c.getItemAt(0))));
	}

	/**
	 * @return whether the app's game log holds an entry with the text
	 */
	public static boolean logged(AbstractApp<?> app, String text) {
		for (GameLogEntry entry : new ArrayList<>(app.accessGameLog().accessEntries()))
			if (entry.accessTokens().stream().anyMatch(t -> t instanceof GameLogEntryToken_Text && text.equals(((GameLogEntryToken_Text) t).getText())))
				return true;
		return false;
	}

	public static AbstractButton button(String text) throws InterruptedException {
		return await(text, () -> find(AbstractButton.class, b -> text.equals(b.getText())));
	}

	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Waits for a message dialog, closes it and returns its message.
	 */
	public static String dismissMessage() throws InterruptedException {
		JOptionPane pane = await("a message", () -> find(JOptionPane.class, p -> true));
		String message = String.valueOf(pane.getMessage());
		SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return message;
	}

	/**
	 * A judge on a new campaign, its window open, that players can't join.
	 */
	static DM offlineJudge(String campaign) throws Exception {
		File root = new File("judge/campaigns/" + campaign);
		new File(root, "res").mkdirs();
		D20.initJFX();
		DM dm = new DM();
		dm.assignUsername("GM");
		dm.assignCampaign(new CampaignBootstrap_DM(root));
		dm.preventPlayerConnections();
		return dm;
	}

	/**
	 * Serves the pages on this machine.
	 *
	 * @param pages each path, then its HTML
	 * @return the address the paths follow
	 */
	static String serve(String... pages) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		for (int i = 0; i < pages.length; i += 2) {
			byte[] body = pages[i + 1].getBytes(StandardCharsets.UTF_8);
			server.createContext(pages[i], exchange -> {
				exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
		}
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
