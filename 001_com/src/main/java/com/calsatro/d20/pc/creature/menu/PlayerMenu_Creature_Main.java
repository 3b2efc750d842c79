/*
 * Builds and serves the player's popup menu for a creature. initialize must run before accessMenu,
 * which sets the target and returns the one shared menu. The menu holds attack, repeat attack,
 * save or check, skill, spell, feature, an optional dice box, action and rotate entries, then View
 * and Talk. View either raises the built-in creature sheet through the view manager or opens a
 * custom sheet page in a JavaFX window and exposes the creature's template to the page's scripts.
 */
package com.calsatro.d20.pc.creature.menu;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserHeavyweightBasicPanel;
import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Talk;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Abstract;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Action;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Common;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Rotate;
import com.calsatro.d20.common.creature.menu.Menu_Creature_SaveOrCheck;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.common.extensions.web.manager.WebExtension;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.pc.PC;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class PlayerMenu_Creature_Main extends Menu_Creature_Abstract
{
	private JPopupMenu _menu;
	private Menu_Creature_Action _menuAction;

	public PlayerMenu_Creature_Main(PC pc)
	{
		super(pc);
	}

	public void initialize()
	{
		PC pc = (PC) accessApp();

		// A new popup is made on each call, so running initialize again replaces the menu that
		// accessMenu returns.
		_menu = D20LF.Mn.popup();
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Attack(pc)));
        _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_RepeatAttack(pc)));
		_menu.add(buildMenu_SaveOrCheck(pc));
		// The Action submenu is built here but added lower down, after the optional dice box
		// entry, so it appears below the skill, spell and feature items.
		_menuAction = Menu_Creature_Action.buildMenu_Action(pc, this);
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Skill(pc)));
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Spell(pc)));
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_ChooseFeature(pc)));
		// The DiceBox item appears only when the customRollURL preference is non-null and
		// non-empty. The preference is read once here, so a later change does not alter an already
		// built menu.
		String customRollURL = (String) accessPC().accessPreferences().accessObject("customRollURL");
		if(customRollURL != null && !customRollURL.equals("")) { _menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_DiceBox(pc))); }

		_menu.add(_menuAction.getMenu());
		_menu.add(Menu_Creature_Rotate.buildMenu_Rotate(pc, this));

		_menu.addSeparator();

		_menu.add(addTrigger(new CreatureTrigger_View()));

		_menu.addSeparator();

		_menu.add(addTrigger(new CreatureTrigger_Talk(pc)));
	}

	private JMenu buildMenu_SaveOrCheck(PC pc)
	{
		// The submenu is initialized before its JMenu is taken, and it is added as a listener of
		// this menu.
		Menu_Creature_SaveOrCheck menuSaveOrCheck = new Menu_Creature_SaveOrCheck(pc);
		menuSaveOrCheck.initialize();
		addListener(menuSaveOrCheck);
		return menuSaveOrCheck.accessMenu();
	}

	/**
	 * Opens the targeted creature's sheet or brings it forward. Only the first targeted creature
	 * is used.
	 */
	private class CreatureTrigger_View extends CreatureTrigger_Abstract
	{
		private CreatureTrigger_View()
		{
			super("View", CommonHotKeys.Creature.EDIT_OR_VIEW, accessPC());
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures)
		{
			PC pc = accessPC();
			AbstractCreatureInPlay creature = targetedCreatures[0];
			final long UIN = creature.getUIN();
			CreatureViewManager cvm = pc.accessManager_CreatureView();
            // Example: if the template URL is "" and the customSheetURL preference holds a page,
            // the preference is used. A non-empty template URL wins whatever the preference holds.
            // If both are empty, or the preference is null, the built-in sheet is shown.
            String url = ((creature.getTemplate().getCustomSheetURL().equals("")) ? (String)(this.accessApp().accessPreferences().accessObject("customSheetURL")) : creature.getTemplate().getCustomSheetURL());

			// A sheet the view manager already shows is brought up with demand instead of opening
			// a second one.
			if (!cvm.isShowing(UIN)) {
			    if(url != null && !url.equals("")) {
                    // Custom sheet URL: show the creature in a web view instead of the built-in sheet
                    JFXThread.runSafe(() -> {
						// The WebExtension carries the link, UIN and name. The script listener
						// below reads the UIN back from it.
						final WebExtension extension = new WebExtension();
						extension.setLink(url);
						extension.setUIN(UIN);
						extension.setName(creature.getName());

						JxBrowserHeavyweightBasicPanel panel = new JxBrowserHeavyweightBasicPanel();
						BrowserPreferences _preferences;
						_preferences = panel.getBrowser().getPreferences();
						panel.getBrowser().setPreferences(_preferences);
						panel.loadURL((extension.getLink()));

						try {
							// Each new script context, such as after a page load or reload, gets
							// window.template set. The template is looked up again by UIN through
							// Rules, not taken from the captured creature, so the page sees the
							// current template.
							panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {
								@Override
								public void onScriptContextCreated(ScriptContextEvent event) {
									Browser browser = event.getBrowser();
									JSValue window = browser.executeJavaScriptAndReturnValue("window");
									window.asObject().setProperty("template", Rules.getInstance().getAbstractApp().accessCreature(extension.getUIN()).getTemplate());
									System.out.println("added " + "'template'" + " to javascript");
								}
							});
						} catch (Exception ignored) {

						}

						StackPane pane = new StackPane();
						pane.getChildren().addAll(panel);
						// Fixed 850 by 800 scene, with the browser panel filling a StackPane.
						Scene scene = new Scene(pane, 850, 800);

						Stage stage = new Stage();
						stage.setTitle(creature.getName());
						stage.setScene(scene);
						// The browser is disposed when the stage is hidden, so closing the window
						// releases it.
						stage.setOnHidden(e -> panel.getBrowser().dispose());
						stage.setAlwaysOnTop(true);
						stage.show();
					});
                } else {
                    // Built-in sheet: the window is registered under the UIN, so later View clicks
                    // for this creature take the demand branch.
                    CreatureViewWindow window = CreatureViewWindow.buildPCView(pc, creature);
					cvm.show(UIN, window);
                }
			}
			else {
				cvm.demand(UIN);
			}
		}
	}

	public JPopupMenu accessMenu(AbstractCreatureInPlay creature)
	{
		// The same menu instance is returned for every creature; only the target changes. _menu is
		// null until initialize has run.
		assignTarget(creature);
		return _menu;
	}

	private PC accessPC()
	{
		return (PC) accessApp();
	}

}
