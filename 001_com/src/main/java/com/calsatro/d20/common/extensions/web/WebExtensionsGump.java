/*
 * Shows enabled web extensions as browser tabs in a JavaFX tab pane inside a Swing gump, with the
 * selector tab kept last. buildGumpContent creates the JFXPanel and hands buildContent to the
 * scene; buildContent creates the manager, registers this gump as its listener, adds the selector
 * tab and calls create for each stored extension. After that, manager callbacks drive the tabs:
 * update opens a tab for an enabled extension or closes the recorded tab of a disabled one, and
 * delete removes the tab and deactivates its browser panel. Each browser tab gives page scripts
 * Java objects through window properties that are set whenever a script context is created. The
 * manager is saved on deactivate.
 */
package com.calsatro.d20.common.extensions.web;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserLightweightBasicPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.event.KeyKiller;
import com.calsatro.d20.common.extensions.web.manager.ExtensionUpdatesListener;
import com.calsatro.d20.common.extensions.web.manager.WebExtension;
import com.calsatro.d20.common.extensions.web.manager.WebExtensionsManager;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Text;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class WebExtensionsGump extends AbstractTabletopGump implements ExtensionUpdatesListener {
	private final AbstractApp<?> _app;
	private TabPane tabPane;
	// keyed by extension name + link
	private Map<String, Tab> tabs;
	/**
	 * Holds the browser panels of the open tabs; delete takes a panel out of this list when its
	 * tab goes.
	 */
	private List<JxBrowserLightweightBasicPanel> panels;
	private ExtensionsSelectorTab selector;
	private WebExtensionsManager manager;
	private JFXPanel _jfx;
	private JSValue window;

	public WebExtensionsGump(AbstractApp<?> app) {
		_app = app;
	}

	@Override
	public String accessTitle() {
		return "Extensions";
	}



	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(100, 100);
	}



	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.EXTENSIONS_ICON;
	}



	@Override
	public void deactivate() {
		// manager is assigned only in buildContent, so this needs the gump content to have been
		// built first.
		manager.save();
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {return null;}


	@Override
	public boolean isPermanent() { return true; }

	@Override
	public JComponent declarePrimaryFocus() { return null; }


	@Override
	protected JComponent buildGumpContent() {
		_jfx = new JFXPanel();
		// buildContent is where manager, tabs, panels and selector are first assigned, so every
		// other method here depends on it having run.
		JFXLAF.pokeScene(_jfx, this::buildContent);
		_jfx.addKeyListener(new KeyKiller());
		return _jfx;
	}


	private Parent buildContent() {
		this.panels=new ArrayList<>();
		manager=new WebExtensionsManager(_app);
		// The gump registers as a listener before the initial tabs are built, so it also receives
		// manager callbacks from then on.
		this.manager.getListeners().add(this);
		selector=new ExtensionsSelectorTab(manager);
		tabPane=new TabPane();
		tabs = new HashMap<>();
		// The selector is added first so that pushToTabsPane can take it out and re-add it after
		// each new tab.
		tabPane.getTabs().add(selector.peekTab());
		// create opens a tab only for enabled extensions, so disabled ones stay listed in the
		// selector but get no tab.
		for (WebExtension extension : manager.getExtensions()) {
			create(extension);
		}

		return tabPane;

	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = tabletop.getSize();
		Dimension gumpSize = getGumpPrefSizeWithMinBound(size, .4,.4);
		// The height is at least 410, and the rectangle is centred horizontally and sits at the
		// bottom: on a 1000x800 tabletop with a 400x410 gump, x = 500 - 200 = 300 and y = 800 -
		// 410 = 390.
		gumpSize.height = Math.max(gumpSize.height, 410);
		return new TabletopGumpModel(new Rectangle((size.width / 2) - (gumpSize.width/2), size.height - gumpSize.height, gumpSize.width, gumpSize.height));
	}

	private void createFloatingFor(WebExtension extension) {
	}

	private Tab createTabFor(WebExtension extension) {
		// The extension's heavy flag is passed straight to the panel constructor.
		JxBrowserLightweightBasicPanel panel = new JxBrowserLightweightBasicPanel(extension.isHeavy());
		BrowserPreferences preferences = panel.getBrowser().getPreferences();
		preferences.setTransparentBackground(true);
		// The changed preferences object is passed back through setPreferences instead of only
		// being mutated.
		panel.getBrowser().setPreferences(preferences);
		this.panels.add(panel);
		panel.loadURL(extension.getLink());
		Tab tab = new Tab();
		// The panel is stored as user data so that delete can reach it and deactivate it from the
		// tab alone.
		tab.setUserData(panel);
		tab.setText(extension.getName());
		tab.setContent(panel.getView());
		tab.setClosable(true);
		// When the user closes a tab, the extension is marked disabled and reported to the
		// manager, then its panel is deactivated; this handler itself leaves the tabs map entry
		// alone.
		tab.setOnCloseRequest(event -> {
			extension.setEnabled(false);
			this.manager.update(extension);
			panel.deactivate();
		});
		// The key is name and link joined: name "Sheet" with link "page.html" gives
		// "Sheetpage.html"; put replaces any tab already stored under that key.
		tabs.put(extension.getName()+extension.getLink(), tab);
        try {
            // Script context listeners run each time a new script context is created, so the
            // window properties are set again after every page load.
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
                                                            @Override
                                                            public void onScriptContextCreated(ScriptContextEvent event) {
                                                                Browser browser = event.getBrowser();
                                                                JSValue window = browser.executeJavaScriptAndReturnValue("window");
                                                                // Pages can call window.helloworld.print(text) to
                                                                // write to standard output.
                                                                window.asObject().setProperty("helloworld", new ExtensionHelloWorld());
                                                                System.out.println("added 'helloworld' to javascript");

                                                            }
                                                        }
            );
        }catch (Exception e){}


        try {
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
                                                            @Override
                                                            public void onScriptContextCreated(ScriptContextEvent event) {
                                                                Browser browser = event.getBrowser();
                                                                JSValue window = browser.executeJavaScriptAndReturnValue("window");
                                                                // Without a UIN, creature is never set, and page
                                                                // scripts find no such property.
                                                                if (null != extension.getUIN())
                                                                    window.asObject().setProperty("creature", Rules.getInstance().getAbstractApp().accessCreature(extension.getUIN()));
                                                                System.out.println("added 'creatureInPlay' to javascript");

                                                            }
                                                        }
            );
        }catch (Exception e){}

        try {
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
                                                            @Override
                                                            public void onScriptContextCreated(ScriptContextEvent event) {
                                                                Browser browser = event.getBrowser();
                                                                JSValue window = browser.executeJavaScriptAndReturnValue("window");
                                                                if (null != extension.getUIN())
                                                                    window.asObject().setProperty("template", Rules.getInstance().getAbstractApp().accessCreature(extension.getUIN()).getTemplate());
                                                                System.out.println("added 'template' to javascript");

                                                            }
                                                        }
            );
        }catch (Exception e){}

        try {
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
                                                            @Override
                                                            public void onScriptContextCreated(ScriptContextEvent event) {
                                                                Browser browser = event.getBrowser();
                                                                JSValue window = browser.executeJavaScriptAndReturnValue("window");
                                                                // gamelog is the application's game log object,
                                                                // given to page scripts directly.
                                                                window.asObject().setProperty("gamelog", Rules.getInstance().getAbstractApp().accessGameLog());
                                                                System.out.println("added 'gamelog' to javascript");

                                                            }
                                                        }
            );
        }catch (Exception e){}

        try {
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
                                                            @Override
                                                            public void onScriptContextCreated(ScriptContextEvent event) {
                                                                Browser browser = event.getBrowser();
                                                                JSValue window = browser.executeJavaScriptAndReturnValue("window");
                                                                // gameLogColor is the array of all GameLogColors
                                                                // constants, so scripts can pick a color to pass to
                                                                // gameLogTokens.Text.
                                                                window.asObject().setProperty("gameLogColor", GameLogColors.values());
                                                                System.out.println("added 'gamelog' to javascript");

                                                            }
                                                        }
            );
        }catch (Exception e){}

        try {
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
			@Override
			public void onScriptContextCreated(ScriptContextEvent event) {
				Browser browser = event.getBrowser();
				JSValue window = browser.executeJavaScriptAndReturnValue("window");
				// gameLogTokens lets scripts add text entries to the game log through
				// GameLogTokensJS.
				window.asObject().setProperty("gameLogTokens", new GameLogTokensJS());
				System.out.println("added 'gamelog' to javascript");

			}
		}
            );
        }catch (Exception e){}

        System.out.println("Username is "+ Rules.getInstance().getAbstractApp().accessUsername());
		return tab;
	}

	public void pushToTabsPane(Tab tab) {
		// keep the selector tab last
		tabPane.getTabs().remove(selector.peekTab());
		tabPane.getTabs().add(tab);
		tabPane.getTabs().add(selector.peekTab());
		// The selector stays selected after each add, so a newly opened extension tab does not
		// come to the front.
		tabPane.getSelectionModel().select(selector.peekTab());

	}


	@Override
	public void update(WebExtension extension) {
		// Enabled extensions go through create; disabled ones are closed only if a tab is recorded
		// under their name-plus-link key.
		if(extension.isEnabled())
			create(extension);
		else if(tabs.containsKey(extension.getName()+extension.getLink()))
			delete(extension);

	}

	@Override
	public void create(WebExtension extension) {
		if (extension.isHeavy())
			createFloatingFor(extension);
		// create opens a tab only for an enabled extension.
		if (extension.isEnabled())
			pushToTabsPane(createTabFor(extension));
	}

	@Override
	public void delete(WebExtension extension) {
		// remove returns null for an unknown key, so deleting an extension that has no tab, or
		// deleting it twice, does nothing.
		Tab tab = tabs.remove(extension.getName()+extension.getLink());
		if (null == tab)
			return;
		tabPane.getTabs().remove(tab);
		// The cast relies on createTabFor having stored the panel as the tab's user data.
		JxBrowserLightweightBasicPanel panel = (JxBrowserLightweightBasicPanel) tab.getUserData();
		panels.remove(panel);
		panel.deactivate();
	}


	/**
	 * Exposed to page scripts as window.helloworld.
	 */
	public static class ExtensionHelloWorld{
        public void print(String message){
            System.out.println(message);
        }
    }

	/**
	 * Exposed to page scripts as window.gameLogTokens; the constructor is package-private, so code
	 * outside this package cannot create one.
	 */
	public static class GameLogTokensJS{
		GameLogTokensJS() {

		}

		/**
		 * Writes the text to the game log as a line of its own.
		 */
		public void Text(String text, float scale, GameLogColors color){
			GameLogEntryToken_Text token = new GameLogEntryToken_Text(text, scale, color);
			// Each call adds a new entry whose token list holds just this one token, labelled
			// "Extensions".
			Rules.getInstance().getAbstractApp().accessGameLog().addEntry(new GameLogEntry(Collections.singletonList(token), "Extensions"));
		}


	}
}
