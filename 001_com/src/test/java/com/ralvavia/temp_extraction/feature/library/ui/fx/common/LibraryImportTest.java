/*
 * Starts a JavaFX toolkit and a DM campaign with its server on a free port, writes a trait and a
 * creature template to XML files, then hands both files to a trait table's import task. The test
 * waits for the creature to appear in the game, finds the import window by its title, presses its
 * OK button, and waits for the trait to reach the "Trait" feature triggers. Every FX-thread access
 * goes through fx, which blocks until the work ends and passes its failure on.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.common;

import static com.calsatro.d20.common.live.Gui.await;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.mesamundi.jfx.thread.JFXThread;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.GenericTraitTableWrap;
import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * The trait library's Import: creature files join the game, library objects go through the import window.
 */
class LibraryImportTest {
	/**
	 * Runs work through JFXThread.runSafeLater and blocks on the future with no timeout; any
	 * Throwable from work completes the future exceptionally, so get() throws an
	 * ExecutionException instead of waiting forever.
	 */
	static <T> T fx(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		JFXThread.runSafeLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get();
	}

	@Test
	void importHandsACreatureFileToTheGameAndATraitToTheImportWindow() throws Exception {
		// Creating a JFXPanel starts the JavaFX toolkit, and turning off implicit exit keeps it
		// running after the import window closes.
		new JFXPanel();
		Platform.setImplicitExit(false);
		DM dm = new DM();
		dm.assignUsername("GM");
		// The nanoTime suffix gives each run its own campaign directory.
		dm.assignCampaign(new CampaignBootstrap_DM(new File("judge/campaigns/Import" + System.nanoTime())));
		dm.accessAuthenticator().setSessionPassword("pw");
		// Binding port 0 gets a free port number; the socket is closed again before the DM takes
		// that port.
		try (ServerSocket s = new ServerSocket(0)) {
			dm.assignServerPort(s.getLocalPort());
		}
		dm.doAppInit(null, false);
		GenericTrait cleave = new GenericTrait();
		cleave.setName("Cleave");
		File traitFile = new File("Cleave.xml");
		dm.accessFeatureTriggerLibrary().exportToXML(cleave, traitFile);
		CreatureTemplate ogre = new CreatureTemplate();
		ogre.setName("Ogre");
		File ogreFile = new File("Ogre.xml");
		new CommonXMLExporter<CreatureTemplate>().exportToXML(ogre, ogreFile);

		GenericTraitTableWrap table = fx(() -> new GenericTraitTableWrap(dm, new ArrayList<>(), null));
		// Asks for the table's node on the FX thread before the import task starts.
		fx(table::peekNode);
		table.runImportTask(List.of(traitFile, ogreFile));
		await("the ogre in the game", () -> dm.accessGameNative().getAllCreatures().stream().anyMatch(c -> "Ogre".equals(c.getName())));
		Stage window = await("the import window", () -> {
			try {
				// A failure while searching the windows becomes null, so await keeps polling
				// instead of failing.
				return fx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && "Import into the library".equals(((Stage) w).getTitle())).findFirst().orElse(null));
			} catch (Exception e) {
				return null;
			}
		});
		Button ok = fx(() -> (Button) window.getScene().getRoot().lookupAll(".button").stream().filter(b -> "OK".equals(((Button) b).getText())).findFirst().orElse(null));
		JFXThread.runSafeLater(ok::fire);
		await("the trait in the library", () -> dm.accessFeatureTriggerLibrary().getFeatureTriggers("Trait").stream().anyMatch(t -> "Cleave".equals(t.getName())));
	}
}
