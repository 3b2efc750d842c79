/*
 * A tabletop gump whose content is a JavaFX panel showing "Hello" in wheat-coloured, reflected
 * text on a black background. buildHelloPanel returns the panel at once and fills in its scene
 * later on the JavaFX application thread, clearing the wait flag when it does. The inner JxBrowser
 * frame shows another such panel in a 300 by 300 window that becomes visible as soon as it is
 * constructed. Every descriptor method here returns null, or false in the case of isPermanent.
 */
package com.calsatro.d20.common.rest;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.effect.Reflection;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

public class JXBGump extends AbstractTabletopGump implements GroupableGump {

	/**
	 * Not static: it calls buildHelloPanel on its enclosing JXBGump, so an instance of that gump
	 * must exist first.
	 */
	public class JxBrowser extends JFrame {

		public JxBrowser() {

			getContentPane().add(buildHelloPanel());
			setSize(300, 300);

			setVisible(true);
		}

		private static final long serialVersionUID = -5630429587008600651L;
	}

	private final CreatureReference ctr;
	private final AbstractApp app;

	public JXBGump(AbstractApp app, AbstractCreatureInPlay ctr) {
		this.ctr = new CreatureReference(ctr, app);
		this.app = app;
	}

	public CreatureReference getCtr() {
		return this.ctr;
	}

	@Override
	public String accessTitle() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		return null;
	}

	@Override
	public Icon defineStartMenuIcon() {
		return null;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public boolean isPermanent() {
		return false;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	@Override
	public String defineGroup() {

		return null;
	}

	/**
	 * Starts true; each scene task sets it to false and nothing here sets it back.
	 */
	private boolean wait = true;

	/**
	 * The JavaFX "Hello" panel that the gump shows; the JxBrowser frame holds the same.
	 */
	private JFXPanel buildHelloPanel() {

		// Creating the JFXPanel starts the JavaFX toolkit, which runLater needs before it can
		// accept tasks.
		JFXPanel jfx = new JFXPanel();

		// JavaFX scene objects must be built on the JavaFX application thread, so the panel is
		// returned empty and gets its scene once this task runs.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				StackPane stack = new StackPane();
				Scene scene = new Scene(stack, 300, 300);

				Text hello = new Text("Hello");

				scene.setFill(Color.BLACK);
				hello.setFill(Color.WHEAT);
				hello.setEffect(new Reflection());

				jfx.setScene(scene);
				stack.getChildren().add(hello);

				wait = false;
			}
		});

		return jfx;
	}

	@Override
	protected JComponent buildGumpContent() {

		// Each call builds a fresh panel with its own scene.
		return buildHelloPanel();
	}
	
	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		return null;
	}
	
	

}
