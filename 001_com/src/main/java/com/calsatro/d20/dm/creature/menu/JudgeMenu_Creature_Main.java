/*
 * Builds the judge's right-click popup menu for creatures on the map and holds the actions behind
 * its entries. initialize fills a single JPopupMenu with triggers and submenus, passing each
 * through addTrigger or addListener, and accessMenu assigns the current target before handing back
 * that same menu. When chosen, each trigger gets the targeted creatures and does one of four
 * things: opens an action card through demandCard, opens a creature sheet window, clones, or
 * deletes after a confirmation dialog. Deletion runs through the static deleteCreatures and
 * deleteCreaturesFromPassive, which remove the creatures from the game and the maps and then
 * update selection, players and the map view. initialize must run before accessMenu, because _menu
 * stays null until then.
 */
package com.calsatro.d20.dm.creature.menu;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserHeavyweightBasicPanel;
import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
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
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.actioncard.HealActionCard;
import com.calsatro.d20.dm.actioncard.HurtActionCard;
import com.calsatro.d20.dm.actioncard.StatusActionCard;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.map.DMManyMapView;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.event.EventHandler;
import javafx.event.WeakEventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public final class JudgeMenu_Creature_Main 
extends Menu_Creature_Abstract {
	/**
	 * Used only by deleteCreatures, which logs each creature it removes.
	 */
	private static final Logger lg = Logger.getLogger(JudgeMenu_Creature_Main.class);
	
	public JudgeMenu_Creature_Main(DM dm){
		super(dm);
	}
	
	/**
	 * Built once in initialize and reused for every target; accessMenu swaps the target, not the
	 * menu.
	 */
	private JPopupMenu _menu;
	private Menu_Creature_Action _menuAction;

	/**
	 * Entries appear in the order added, and separators split them into groups. Every leaf trigger
	 * goes through addTrigger and every submenu through addListener, so the whole menu is
	 * registered with this object.
	 */
	public void initialize() {
    	DM dm = ((DM)accessApp());
    	_menu = new JPopupMenu();
		_menu.add(addTrigger( new Menu_Creature_Common.CreatureTrigger_Attack(dm) ));
		_menu.add(addTrigger( new Menu_Creature_Common.CreatureTrigger_RepeatAttack(dm) ));
		_menu.add(buildMenu_SaveOrCheck(dm));
		_menu.add(addTrigger( new Menu_Creature_Common.CreatureTrigger_Skill(dm) ));
		_menu.add(addTrigger( new Menu_Creature_Common.CreatureTrigger_Spell(dm) ));
		_menu.add(addTrigger( new Menu_Creature_Common.CreatureTrigger_ChooseFeature(dm) ));
		// The dice box entry is added only when the preference is set and not "".
		String customRollURL = (String) dm.accessPreferences().accessObject("customRollURL");
		if(customRollURL != null && !customRollURL.equals(""))
			_menu.add(addTrigger( new Menu_Creature_Common.CreatureTrigger_DiceBox(dm) ));
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Chat(dm)));

		// The action submenu is kept as a field, and only its JMenu is placed into the popup.
		_menuAction = Menu_Creature_Action.buildMenu_Action( dm, this); 
		_menu.add( _menuAction.getMenu() );
		
		_menu.add( Menu_Creature_Rotate.buildMenu_Rotate( dm, this) );
		_menu.add( addTrigger( new CreatureTrigger_Status(dm) ) );
		
		_menu.addSeparator();
		_menu.add( addTrigger( new CreatureTrigger_Damage(dm) ) );
		_menu.add( addTrigger( new CreatureTrigger_Heal(dm) ) );
		_menu.addSeparator();

		_menu.add(buildMenu_Alter(dm));
		_menu.add(buildMenu_Rest(dm));
		_menu.add( addTrigger( new CreatureTrigger_Clone() ) );
		_menu.add( addTrigger( new CreatureTrigger_Edit() ) );
		_menu.add( addTrigger( new CreatureTrigger_EditNative() ) );
		_menu.add(buildMenu_Lights(dm));
		_menu.addSeparator();
		_menu.add( addTrigger( new CreatureTrigger_Talk(dm) ) );
		_menu.add( buildMenu_Location(dm) );
		_menu.addSeparator();

		_menu.add( addTrigger( new CreatureTrigger_Destroy(dm) ) );
		_menu.add( addTrigger( new PassiveCreatureTrigger_Destroy(dm) ) );
	}
    
	/**
	 * Lets the non-static inner triggers reach the app, even from their constructors, through
	 * their enclosing instance.
	 */
	private DM accessDM() {
		return (DM)accessApp();
	}

	/**
	 * Of the submenus built here, this is the only one whose initialize is called before its menu
	 * is read.
	 */
	private JMenu buildMenu_SaveOrCheck(DM dm) {
		Menu_Creature_SaveOrCheck menuSaveOrCheck = new Menu_Creature_SaveOrCheck(dm);
		menuSaveOrCheck.initialize();
		addListener(menuSaveOrCheck);
		return menuSaveOrCheck.accessMenu();
	}

	private JMenu buildMenu_Alter(DM dm){
		JudgeMenu_Creature_Alter menuAlter = new JudgeMenu_Creature_Alter(dm);
		addListener(menuAlter);
		return menuAlter.accessMenu();
	}
	
	private JMenu buildMenu_Rest(DM dm){
		JudgeMenu_Creature_Rest menuRest = new JudgeMenu_Creature_Rest(dm);
		addListener(menuRest);
		return menuRest.accessMenu();
	}
	
	/**
	 * Returns the light menu object itself, since it is added as a JMenu directly, unlike the
	 * other builders, which return accessMenu().
	 */
	private JMenu buildMenu_Lights(DM dm){
		JudgeMenu_Creature_Light menuLight = new JudgeMenu_Creature_Light(dm);
		addListener(menuLight);
		return menuLight;
	}

	private JMenu buildMenu_Location(DM dm){
		JudgeMenu_Creature_Location menuLocation = new JudgeMenu_Creature_Location(dm);
		addListener(menuLocation);
		return menuLocation.accessMenu();
	}

	/**
	 * Callers must go through this method each time so the shared popup acts on the latest
	 * creature.
	 */
	public JPopupMenu accessMenu(AbstractCreatureInPlay targetedCreature){
		assignTarget(targetedCreature);				
		return _menu;
	}
	
	/**
	 * Status, Damage and Heal follow one pattern: copy the targeted array into a list and hand it
	 * to an action card shown by demandCard. assignMaxTargetsToCeiling lets them act on several
	 * creatures at once.
	 */
	public static class CreatureTrigger_Status extends CreatureTrigger_Abstract {
		public CreatureTrigger_Status(DM dm){
			super("Status", JudgeHotKeys.Creature.STATUS, dm );
			
			assignMaxTargetsToCeiling();
		}
		
		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = ((DM)accessApp());
			ArrayList<AbstractCreatureInPlay> creatures = new ArrayList<>(targetedCreatures.length);
			for(AbstractCreatureInPlay ctr:targetedCreatures)
				creatures.add(ctr);
			StatusActionCard card = new StatusActionCard(dm, creatures);
			dm.demandCard(card);
		}
	}
	
	public static class CreatureTrigger_Damage extends CreatureTrigger_Abstract {
		public CreatureTrigger_Damage(DM dm){
			super("Damage", JudgeHotKeys.Creature.DAMAGE, dm );
			
			assignMaxTargetsToCeiling();
		}
		
		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = ((DM)accessApp());
			ArrayList<AbstractCreatureInPlay> creatures = new ArrayList<>(targetedCreatures.length);
			for(AbstractCreatureInPlay ctr:targetedCreatures)
				creatures.add(ctr);
			HurtActionCard card = new HurtActionCard(dm, creatures);
			// The damage and heal cards have assignMini(null) called before they are shown; the
			// status card does not.
			card.assignMini(null);
			dm.demandCard(card);
		}
	}
	
	public static class CreatureTrigger_Heal extends CreatureTrigger_Abstract {
		public CreatureTrigger_Heal(DM dm){
			super("Heal", JudgeHotKeys.Creature.HEAL, dm );
			
			assignMaxTargetsToCeiling();
		}
		
		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = ((DM)accessApp());
			ArrayList<AbstractCreatureInPlay> creatures = new ArrayList<>(targetedCreatures.length);
			for(AbstractCreatureInPlay ctr:targetedCreatures)
				creatures.add(ctr);
			HealActionCard card = new HealActionCard(dm, creatures);
			card.assignMini(null);
			dm.demandCard(card);
		}
	}
	
    /**
     * An inner class rather than a static one, so its constructor can call accessDM on the
     * enclosing menu.
     */
    private class CreatureTrigger_Clone 
    extends CreatureTrigger_Abstract {
		private CreatureTrigger_Clone(){
			super("Clone", JudgeHotKeys.Creature.CLONE, accessDM() );
			
			assignMaxTargetsToCeiling();
		}
		
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = accessDM();
			
			// All copies are made first; the map is repainted and the game broadcast once at the
			// end.
			clone(dm, toList( targetedCreatures ));
			
			dm.accessMapView().repaint();
			dm.broadcastGame();
		}
		
		/**
		 * The list is raw, and each element is cast to CreatureInPlay, so any other element type
		 * throws ClassCastException.
		 */
		private void clone(DM dm, List creatures){
			GenericMapView mapView = dm.accessMapView();
			DMMapModel map = (DMMapModel)mapView.accessMap();
			GameModel game = dm.accessGameNative();
			
			Iterator i = creatures.iterator();
			while (i.hasNext()){
		    	CreatureInPlay creature = (CreatureInPlay)i.next();

		    	// The copy gets a duplicated template, re-linked to the app through
		    	// restoreTransientReferences before it is added to the game.
		    	CreatureTemplate template = creature.dupeTemplate();
	    		template.restoreTransientReferences(accessApp());

		    	// shift right until a free square is found for the copy
		    	Point origin = creature.getLocation();
            	// Example: the original stands at (4,7) and (5,7) is taken, so if the original is
            	// found at its own square, origin steps to (5,7) and then (6,7), and the copy
            	// lands at (6,7) if that square is free.
            	while (mapView.accessMap().getCreature( origin )!=null){
            		origin.translate(1, 0);
            	}
            	
				// The copy takes the original's active state.
				boolean active = game.isCreatureActive(creature);
				// The copy is added at (0,0) and only moved to the free square later by
				// assignMobLocation.
				CreatureInPlay dupe = game.addCreature(
						template, 
						map, 
						new Point(0,0), 
						null, 
						active);
				
				// The copy takes the original's visibility mask value.
				int visMask = creature.getVisibilityMask();
				dupe.setVisibilityMask(visMask);
				
				mapView.assignMobLocation(dupe, origin);
				// Shadows are recomputed after each copy is placed, inside the loop.
				mapView.computeShadows();
		    }
		}
	}
    
    /**
     * Opens the built-in creature view for the first targeted creature only. If a window for its
     * UIN is already showing, demand is called on it instead of opening a second one.
     */
    private class CreatureTrigger_EditNative 
    extends CreatureTrigger_Abstract {
		private CreatureTrigger_EditNative(){
			super("Edit (Native)", CommonHotKeys.Creature.EDIT_OR_VIEW, accessDM() );
		}
		
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = accessDM();

			CreatureInPlay creature = (CreatureInPlay)targetedCreatures[0];
			long UIN = creature.getUIN();
			CreatureViewManager cvm = dm.accessManager_CreatureView();
			if (!cvm.isShowing(UIN)){					
				CreatureViewWindow window = CreatureViewWindow.buildDMView(dm, creature, "Game");
			    cvm.show(UIN, window);
			}else{
				cvm.demand(UIN);
			}
		}
	}
	
    private class CreatureTrigger_Edit 
    extends CreatureTrigger_Abstract {
		private CreatureTrigger_Edit(){
			super("Edit", CommonHotKeys.Creature.EDIT_OR_VIEW, accessDM() );
		}
		
		/**
		 * Prefers a web sheet: the template's custom sheet URL, or the customSheetURL preference
		 * when the template's URL is "". If the chosen URL is null or "", the built-in view opens
		 * as in the native trigger.
		 */
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = accessDM();

			CreatureInPlay creature = (CreatureInPlay)targetedCreatures[0];
			final long UIN = creature.getUIN();
			CreatureViewManager cvm = dm.accessManager_CreatureView();
			if (!cvm.isShowing(UIN)){					
				String url = (creature.getTemplate().getCustomSheetURL().equals("") ? (String) accessApp().accessPreferences().accessObject("customSheetURL") : creature.getTemplate().getCustomSheetURL());
				if (url != null && !url.equals(""))
				{
					// Stage and Scene are JavaFX objects, so the window is built inside
					// JFXThread.runSafe instead of directly in this Swing menu action.
					JFXThread.runSafe(() -> {
						// The extension carries the link, UIN and name. The script listener reads
						// the UIN back from it to find the creature.
						WebExtension extension = new WebExtension();
						extension.setLink(url);
						extension.setUIN(UIN);
						extension.setName(creature.getName());
						
						final JxBrowserHeavyweightBasicPanel panel = new JxBrowserHeavyweightBasicPanel();
						
						BrowserPreferences preferences = panel.getBrowser().getPreferences();
						panel.getBrowser().setPreferences(preferences);
						panel.loadURL(extension.getLink());
						
						try
						{
							// Runs each time the page creates a script context. It sets
							// window.template to the creature's template, found again by UIN
							// through Rules, so the page's JavaScript can read the sheet data.
							panel.getBrowser().addScriptContextListener(new ScriptContextAdapter()
							{
								@Override
								public void onScriptContextCreated(ScriptContextEvent event)
								{
									Browser browser = event.getBrowser();
									JSValue window = browser.executeJavaScriptAndReturnValue(
											"window");
									window.asObject().setProperty(
											"template",
											Rules.getInstance().getAbstractApp().accessCreature(extension.getUIN()).getTemplate());
									System.out.println("added 'template' to javascript");
								}
							});
						}
						catch (Exception e) { }
						
						StackPane pane = new StackPane();
						
						pane.getChildren().addAll(panel);
						
						// The sheet window is always opened at 850 by 800 and kept above other
						// windows.
						Scene scene = new Scene(pane, 850, 800);
						Stage stage = new Stage();
						stage.setTitle(creature.getName());
						stage.setScene(scene);
						// Hiding the stage disposes of the browser, which frees the Chromium
						// resources tied to this window.
						stage.setOnHidden(e -> panel.getBrowser().dispose());
						stage.setAlwaysOnTop(true);
						stage.show();
					});
				}
				else
				{
					CreatureViewWindow window = CreatureViewWindow.buildDMView(dm, creature, "Game");
					cvm.show(UIN, window);
				}
			}else{
				cvm.demand(UIN);
			}
		}
		
		/**
		 * State for allowDrag. On press it stores the gap between the node's layout position and
		 * the mouse's scene position; on drag it moves the stage to the screen position plus that
		 * gap. Example: layout x 10 and scene x 40 give a delta of -30, so a drag to screen x 500
		 * puts the stage at x 470.
		 */
		private double mouseDragDeltaX = 0.0;
		private double mouseDragDeltaY = 0.0;
		/**
		 * A WeakEventHandler holds its handler only weakly. These fields keep strong references so
		 * the handlers are not garbage-collected, which would stop the dragging.
		 */
		private EventHandler<MouseEvent> mousePressedHandler;
		private EventHandler<MouseEvent> mouseDraggedHandler;
		private WeakEventHandler<MouseEvent> weakMousePressedHandler;
		private WeakEventHandler<MouseEvent> weakMouseDraggedHandler;
		
		protected void allowDrag(Node node, Stage stage) {
			mousePressedHandler = event -> {
				mouseDragDeltaX = node.getLayoutX() - event.getSceneX();
				mouseDragDeltaY = node.getLayoutY() - event.getSceneY();
			};
			weakMousePressedHandler = new WeakEventHandler<MouseEvent>(mousePressedHandler);
			node.setOnMousePressed(weakMousePressedHandler);
			
			mouseDraggedHandler = event -> {
				stage.setX(event.getScreenX() + mouseDragDeltaX);
				stage.setY(event.getScreenY() + mouseDragDeltaY);
			};
			weakMouseDraggedHandler = new WeakEventHandler<MouseEvent>(mouseDraggedHandler);
			node.setOnMouseDragged(weakMouseDraggedHandler);
		}
	}

	/**
	 * Deletes the targeted creatures only when the confirmation dialog is not cancelled.
	 */
	public static class CreatureTrigger_Destroy 
	extends CreatureTrigger_Abstract {
		private CreatureTrigger_Destroy(KeyStroke hotKey, DM dm){
			super("Delete", hotKey, dm );
			
			overrideAccelerator(' ');
			
			assignMaxTargetsToCeiling();
		}
		
		/**
		 * Uses the judge's default DELETE hot key.
		 */
		private CreatureTrigger_Destroy(DM dm){
			this(JudgeHotKeys.Creature.DELETE, dm);
		}
		
		@SuppressWarnings("boxing")
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = ((DM)accessApp());
			
			DMMapView mapView = dm.accessMapViewNative();
			
			ConfirmCreatureDeleteWRP wrp = new ConfirmCreatureDeleteWRP(dm, targetedCreatures);
			wrp.showDialog(mapView);
			if (!wrp.isCancelled())
				deleteCreatures( toList(targetedCreatures), dm);
		}
	}
		
			
	/**
	 * Removes the creatures from the game and from every map, then brings selection, listeners, the
	 * players and the map view up to date.
	 */
	public static void deleteCreatures(List<AbstractCreatureInPlay> creaturesToDelete, DM dm){
		// Lights are processed before any creature is removed from the game or the maps.
		final GameModel game = dm.accessGameNative();
		DMManyMapView maps = dm.accessMaps();
		
		JudgeMenu_Creature_Light.processLightsForCreaturesAboutToBeDeleted(creaturesToDelete, dm);
		
		int numCreatures = creaturesToDelete.size();
		// Each creature is removed from the game and then from every map. The cast means the list
		// must hold CreatureInPlay objects.
		for (int i = 0; i < numCreatures ; i++){
			CreatureInPlay creature = (CreatureInPlay)creaturesToDelete.get(i);
			lg.info("Deleting: "+creature);
			game.removeCreature(creature, false);
			maps.removeCreature(creature);
		}
		
		// Selection is checked against the deleted list, then population listeners are notified
		// and the game is broadcast.
		dm.accessSelectedCreatures().validate(creaturesToDelete);
		
		game.notifyPopulationChanged();
		dm.broadcastGame();
		
		DMMapView mapView = dm.accessMapViewNative();
		
		mapView.refresh();

		// The map view is refreshed, its float is cleared and the floor repainted.
		mapView.clearFloat();
		mapView.repaintFloor();
	}
	
	/**
	 * Built without a hot key and asks for confirmation just like the regular delete.
	 */
	public static class PassiveCreatureTrigger_Destroy 
	extends CreatureTrigger_Abstract {
		private PassiveCreatureTrigger_Destroy(DM dm){
			super("Delete ALL Passives", dm );
			
			overrideAccelerator(' ');
			
			assignMaxTargetsToCeiling();
		}
		
		@SuppressWarnings("boxing")
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures){
			DM dm = ((DM)accessApp());
			
			DMMapView mapView = dm.accessMapViewNative();
			
			// ignores the selection and targets every passive creature
			targetedCreatures = (dm.accessGame().getPassives().toArray(new AbstractCreatureInPlay[0]));
			ConfirmCreatureDeleteWRP wrp = new ConfirmCreatureDeleteWRP(dm, targetedCreatures);
			wrp.showDialog(mapView);
			if (!wrp.isCancelled())
				deleteCreaturesFromPassive( toList(targetedCreatures), dm);
		}
	}
	
	/**
	 * Unlike deleteCreatures, this releases each creature's UIN, removes it from the maps before
	 * the game, and skips light processing. With an empty list the loop does nothing, but the
	 * passive list is still cleared and the game still broadcast.
	 */
	public static void deleteCreaturesFromPassive(List<AbstractCreatureInPlay> creaturesToDelete, DM dm){
		final DMManyMapView maps = dm.accessMaps();
		final GameModel game = dm.accessGameNative();
		
		for (AbstractCreatureInPlay ctr : creaturesToDelete)
		{
			GameModel.releaseUIN( ctr.getUIN() );
			maps.removeCreature((CreatureInPlay) ctr);
			game.removeCreature((CreatureInPlay) ctr, false);
		}
		
		// The game's passive list is cleared only after the loop, which iterates the list it was
		// given, not the passive list itself.
		dm.accessGame().getPassives().clear();
		
		dm.accessSelectedCreatures().validate(creaturesToDelete);
		
		game.notifyPopulationChanged();
		dm.broadcastGame();
		
		DMMapView mapView = dm.accessMapViewNative();
		
		mapView.refresh();

		mapView.clearFloat();
		mapView.repaintFloor();
	}
}
