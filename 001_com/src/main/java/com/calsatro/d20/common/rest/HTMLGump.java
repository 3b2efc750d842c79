/*
 * A tabletop gump that embeds a browser in a JavaFX panel and loads a chat page, or the page named
 * by the d20.discord.url system property. buildGumpContent passes panel to JFXLAF.pokeScene, and
 * panel is where the browser is created. deactivate uses that browser without a null check. Each
 * gump is bound to a creature through a CreatureReference; the creature's template name is the
 * title, and the nested Fido strategy finds the gump for a given creature. The default model pins
 * the gump to the tabletop's top-right corner.
 */
package com.calsatro.d20.common.rest;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserLightweightBasicPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class HTMLGump extends AbstractTabletopGump implements GroupableGump {
	/** Set with -Dd20.discord.url=URL to show another page than the chat service's. */
	public static final String DISCORD_URL_KEY = "d20.discord.url";


	private final CreatureReference ctr;
	private final AbstractApp app;

	private JxBrowserLightweightBasicPanel browser;

	public HTMLGump(AbstractApp app, AbstractCreatureInPlay ctr) {
		this.ctr = new CreatureReference(ctr, app);
		this.app = app;
	}

	public CreatureReference getCtr() {
		return this.ctr;
	}
	
	@Override
	protected JComponent buildGumpContent() {
		
		JFXPanel jfx = new JFXPanel();

		JFXLAF.pokeScene(jfx, this::panel);

		return jfx;
	}

	private Parent panel() {

		// Keeps the JavaFX runtime running after its last window closes, so closing this gump does
		// not end JavaFX for other embedded panels.
		Platform.setImplicitExit(false);

		this.browser = new JxBrowserLightweightBasicPanel();
		// Without the system property the chat service's own page is used.
		this.browser.loadURL(System.getProperty(DISCORD_URL_KEY, "https://discordapp.com/channels/@me"));

		return browser;
	}

	@Override
	public void deactivate() {
		this.browser.deactivate();
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		
		Dimension size = tabletop.getSize();
		Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.2d, 0.6d);

		// x is the tabletop width minus the gump width, so the right edges line up: a 1000-wide
		// tabletop and a 300-wide gump give x = 700, y = 0.
		return new TabletopGumpModel(
				new Rectangle((size.width - (gumpSize.width)), 0, gumpSize.width, gumpSize.height));
	}

	@Override
	public String defineGroup() {
		return "Discord";
	}

	@Override
	public String accessTitle() {

		return getCtr().template().getName();
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(100, 25);
	}

	@Override
	public Icon defineStartMenuIcon() {

		return LAF.StartMenu.ROSTER_ICON;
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

	/**
	 * Selects the gump whose referenced creature matches the one given at construction. The cast
	 * in wantsGump assumes an HTMLGump, the only class allowedGumps lists.
	 */
	public static class Fido implements GumpRetrieverStrategy {
		private final AbstractCreatureInPlay _ctr;

		public Fido(AbstractCreatureInPlay ctr) {
			this._ctr = ctr;
		}

		public boolean wantsGump(TabletopGump gump) {
			return this._ctr.matches(((HTMLGump) gump).getCtr().ctr());
		}

		public Class[] allowedGumps() {
			return new Class[] { HTMLGump.class };
		}
	}
}
