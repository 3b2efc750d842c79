/*
 * A see-through tabletop gump, grouped as "Dice Box", that shows a browser with a transparent
 * background loading the URL stored in the application's "customRollURL" preference. panel creates
 * the browser through JFXLAF.pokeTransparentScene and registers three script-context listeners.
 * Each time a script context is created for a page on the same scheme and authority as that URL,
 * they put the creature's template, the game log and the application object on the page's window.
 * isSameSite performs that check. The gump sits at the tabletop's top-right corner, and Fido finds
 * the gump bound to a given creature.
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
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class OverlayGump extends AbstractTabletopGump implements GroupableGump {

	private final CreatureReference ctr;
	private final AbstractApp app;

	private JxBrowserLightweightBasicPanel browser;

	public OverlayGump(AbstractApp app, AbstractCreatureInPlay ctr) {
		this.ctr = new CreatureReference(ctr, app);
		this.app = app;
	}

	@Override
	public Color accessTint() {
		// Near-black with alpha 80 of 255, about 31% opaque, so the tabletop shows through the
		// tint.
		return new Color(24,24,24,80);
	}

	public CreatureReference getCtr() {
		return this.ctr;
	}

	@Override
	protected JComponent buildGumpContent() {

		JFXPanel jfx = new JFXPanel();
		jfx.setName("Dice Box");

		
		JFXLAF.pokeTransparentScene(jfx, this::panel);

		return jfx;
	}

	private Parent panel() {

		Platform.setImplicitExit(false);

		this.browser = new JxBrowserLightweightBasicPanel();

				
		// The transparent background is set on the browser before any page is loaded.
		BrowserPreferences preferences = this.browser.getBrowser().getPreferences();
		preferences.setTransparentBackground(true);
		this.browser.getBrowser().setPreferences(preferences);
				
		// The cast assumes the preference holds a String; any other type throws ClassCastException
		// here.
		String url = (String) this.app.accessPreferences().accessObject("customRollURL");
		this.browser.loadURL(url);
		
		/**
		 * Exposes objects to the JavaScript of pages of the configured URL's site (scheme, host
		 * and port), not to other sites the page leads to, through the window object:
		 * 
		 * template => the template of the active creature 
		 * gamelog => the game log
		 * abstractApp => the application, from here you can get everything
		 */
		
		try {
			// Each listener fires on every new script context, such as each page load, and tests
			// the browser's current URL again, so after navigating to another site the page gets
			// none of these objects. Each registration has its own try, so a failure in one does
			// not skip the others.
			browser.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
				@Override
		          public void onScriptContextCreated(ScriptContextEvent event) {
		              if (!isSameSite(url, event.getBrowser().getURL()))
		                  return;
		              JSValue window = event.getBrowser().executeJavaScriptAndReturnValue("window");
		              window.asObject().setProperty("template", OverlayGump.this.ctr.template());
		          }
			});
		} catch(Exception e) {}
		
		try {
			browser.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
				@Override
		          public void onScriptContextCreated(ScriptContextEvent event) {
		              if (!isSameSite(url, event.getBrowser().getURL()))
		                  return;
		              JSValue window = event.getBrowser().executeJavaScriptAndReturnValue("window");
		              window.asObject().setProperty("gamelog", OverlayGump.this.app.accessGameLog());
		          }
			});
		} catch(Exception e) {}

		try {
			browser.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
				@Override
		          public void onScriptContextCreated(ScriptContextEvent event) {
		              if (!isSameSite(url, event.getBrowser().getURL()))
		                  return;
		              JSValue window = event.getBrowser().executeJavaScriptAndReturnValue("window");
		              window.asObject().setProperty("abstractApp", OverlayGump.this.app);
		          }
			});
		} catch(Exception e) {}
		
		return browser;
	}

	/**
	 * Any string that cannot be parsed, null included, makes this false, so an unset preference
	 * exposes nothing.
	 */
	private static boolean isSameSite(String home, String at) {
		try {
			URL homeURL = new URL(home), atURL = new URL(at);
			return homeURL.getProtocol().equals(atURL.getProtocol()) && Objects.equals(homeURL.getAuthority(), atURL.getAuthority());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	@Override
	public void deactivate() {
		// browser is set only in panel, so this assumes the content has already been built.
		this.browser.deactivate();
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {

		Dimension size = tabletop.getSize();
		Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.2d, 0.6d);

		// The gump's right edge meets the tabletop's right edge at the top: with a tabletop 1200
		// wide and a gump 240 wide, the rectangle starts at x = 960, y = 0.
		return new TabletopGumpModel(
				new Rectangle((size.width - (gumpSize.width)), 0, gumpSize.width, gumpSize.height));
	}

	@Override
	public String defineGroup() {
		return "Dice Box";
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
	 * Selects the OverlayGump whose referenced creature matches the given one. The unchecked cast
	 * depends on allowedGumps naming only OverlayGump.
	 */
	public static class Fido implements GumpRetrieverStrategy {
		private final AbstractCreatureInPlay _ctr;

		public Fido(AbstractCreatureInPlay ctr) {
			this._ctr = ctr;
		}

		public boolean wantsGump(TabletopGump gump) {
			return this._ctr.matches(((OverlayGump) gump).getCtr().ctr());
		}

		public Class[] allowedGumps() {
			return new Class[] { OverlayGump.class };
		}
	}
}
