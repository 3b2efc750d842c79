/*
 * Starts the launcher with the announcement address pointing at a page written to the working
 * folder. It waits for the modal dialog to load that page in its embedded browser, then clicks the
 * show-again box and OK. It checks that the choice is saved as "false" under the page's address,
 * and that a second start shows no modal dialog.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static com.calsatro.d20.common.live.Gui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calsatro.d20.D20;
import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserLightweightBasicPanel;
import com.sengent.common.FileLibrary;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The launcher's announcement: a page from the set address, and the choice to see it again.
 */
class AnnouncementTest {
	private static String bodyText(JFXPanel panel) throws Exception {
		CompletableFuture<String> text = new CompletableFuture<>();
		// Runs the script on the JavaFX thread, and the caller blocks on the future until it has
		// run. While the panel has no scene the result is null, which String.valueOf turns into
		// "null", so the wait below keeps going.
		Platform.runLater(() -> text.complete(null == panel.getScene() ? null
				: ((JxBrowserLightweightBasicPanel) panel.getScene().getRoot()).getBrowser().executeJavaScriptAndReturnValue("document.body ? document.body.textContent : ''").getStringValue()));
		return text.get();
	}

	@Test
	void shownUntilTheUserUnticksIt() throws Exception {
		File page = new File("news.html").getAbsoluteFile();
		Files.writeString(page.toPath(), "<html><body>A new season starts on Friday.</body></html>");
		String url = page.toURI().toString();
		File kept = new File("announcement.prp");
		// Clears any choice kept by an earlier run, so that the first start shows the
		// announcement.
		kept.delete();
		System.setProperty(D20.ANNOUNCEMENT_KEY, url);

		D20.main(new String[0]);
		JDialog dialog = await("the announcement", () -> find(JDialog.class, d -> d.isModal()));
		JFXPanel panel = await("the browser", () -> find(JFXPanel.class, p -> SwingUtilities.getWindowAncestor(p) == dialog));
		await("the page", () -> {
			try {
				return String.valueOf(bodyText(panel)).contains("season");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		JCheckBox again = find(JCheckBox.class, c -> "Show this announcement next time".equals(c.getText()));
		SwingUtilities.invokeAndWait(again::doClick);
		AbstractButton ok = find(AbstractButton.class, b -> "OK".equals(b.getText()) && SwingUtilities.getWindowAncestor(b) == dialog);
		SwingUtilities.invokeAndWait(ok::doClick);
		Properties shown = new Properties();
		// Reloads the saved file until it holds an entry for the page's address.
		await("the choice kept", () -> {
			FileLibrary.loadProperties(shown, kept);
			return shown.getProperty(url);
		});
		assertEquals("false", shown.getProperty(url));

		// the next start shows the launcher alone
		D20.main(new String[0]);
		// An empty task on the Swing thread lets the events already queued by the second start run
		// before the dialog check.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNull(find(JDialog.class, d -> d.isModal() && d.isShowing()));
	}
}
