package com.calsatro.d20.common;

import com.calsatro.d20.common.extensions.web.WebExtensionsGump;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.decision.DecisionQueue;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.dice.D20Check;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.gamelog.GameLog;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapConsoleView;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.common.target.Broadcaster_DeclareTarget;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.common.options.Console_AbstractOptions;
import com.calsatro.d20.common.options.D20PreferenceModel_Units;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.mainmenu.MainMenu;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.PoolLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService;
import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.AbstractCommonDataSyncManager;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.AbstractCreatureClassTemplateLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.AbstractFeatureBehaviorLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.AbstractScriptLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;
import com.sengent.common.FileLibrary;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * What the judge's and the player's programs share: who is playing, and the main window with its
 * tabletop.
 *
 * @param <A> the app's own type
 */
public abstract class AbstractApp<A extends AbstractApp<A>> {
	private static final Logger lg = Logger.getLogger(AbstractApp.class);

	private final Map<Long, DeclaredCreatureAttack> _lastAttacks = new ConcurrentHashMap<>();
	private final CreatureViewManager _creatureViews = new CreatureViewManager();
	private final DecisionQueue _decisions = new DecisionQueue();
	private static final String PREFERENCES = "preferences.xml";

	private static CreatureClassBinder _binderClasses;

	private String _username;
	private Rectangle _hints;
	private String _titleIP = "?";
	private SRDPlugin _srd;
	private int _jettyPort;
	private LocalWebServer _webServer;
	private boolean _touch;

	private final GameLog _gameLog = new GameLog();
	private JFrame _frame;
	private BlockerView _appBlocker;
	private TabletopAndGumpView _tabletop;
	private MainMenu _menu;
	private AbstractCreatureInPlay _underMouse;
	private MapTemplateCommands _templateCommands;
	private final Broadcaster_DeclareTarget _broadcasterDeclareTarget = new Broadcaster_DeclareTarget();
	private D20PreferencesModel _preferences;
	private FeatureScriptManager _scriptManager;

	protected AbstractApp() {
		Rules.getInstance().assignAbstractApp(this);
	}

	public final void assignUsername(String username) {
		_username = username;
	}

	public final String accessUsername() {
		return _username;
	}

	/**
	 * @param hints the launcher's bounds, so the main window opens on the same screen
	 */
	public final void assignHints(Rectangle hints) {
		_hints = hints;
	}

	public final void pokeTitleIP(String titleIP) {
		_titleIP = titleIP;
	}

	protected final String peekTitleIP() {
		return _titleIP;
	}

	public final void pokeSRD(SRDPlugin srd) {
		_srd = srd;
	}

	public final SRDPlugin peekSRD() {
		return _srd;
	}

	/**
	 * Starts the app's local web server on the port, in place of any earlier one.
	 */
	public final void setJettyPort(int port) {
		_jettyPort = port;
		if (null != _webServer)
			_webServer.stop();
		_webServer = LocalWebServer.start(port);
	}

	public final int getJettyPort() {
		return _jettyPort;
	}

	protected final boolean isTouch() {
		return _touch;
	}

	/**
	 * "judge" or "player"; also the name of the app's folder.
	 */
	public abstract String accessRole();

	/**
	 * @return the names of the game's custom defences, or null when it has none
	 */
	public abstract String[] accessCustomDefense();

	public abstract MapConsoleView<?> accessMapConsoleView();

	public abstract GenericInitModel accessGame();

	/**
	 * The library data the judge shares with players.
	 */
	public abstract AbstractCommonDataSyncManager accessCommonDataSyncManager();

	public abstract AbstractFeatureBehaviorLibraryService accessFeatureBehaviorLibrary();

	public abstract FeatureTriggerLibraryService accessFeatureTriggerLibrary();

	public abstract PoolLibraryService accessPoolLibrary();

	public abstract AbstractScriptLibraryService accessScriptLibrary();

	public abstract AbstractCreatureClassTemplateLibraryService accessCreatureClassTemplateLibrary();

	/**
	 * Where features are applied, triggered and cancelled.
	 */
	public abstract com.ralvavia.temp_extraction.plugin.feature.service.manager.AbstractFeatureBehaviorManager accessFeatureBehaviorManager();

	/**
	 * The creature classes, one binder for the process.
	 */
	public final CreatureClassBinder accessBinder_CreatureClass() {
		synchronized (AbstractApp.class) {
			if (null == _binderClasses)
				_binderClasses = new CreatureClassBinder();
			return _binderClasses;
		}
	}

	/**
	 * What evaluates the features' expressions and scripts; built at the app's start-up.
	 */
	public final FeatureScriptManager accessScriptManager() {
		return _scriptManager;
	}

	protected final void assignScriptManager(FeatureScriptManager scriptManager) {
		_scriptManager = scriptManager;
	}

	public AbstractCreatureInPlay accessCreature(Long uin) {
		return accessGame().accessCreatureByUIN(uin);
	}

	/**
	 * The creatures in the game among the UINs; UINs of creatures no longer there are skipped.
	 */
	public List<AbstractCreatureInPlay> accessCreatures(Collection<Long> uins) {
		List<AbstractCreatureInPlay> creatures = new ArrayList<>();
		for (Long uin : uins) {
			AbstractCreatureInPlay creature = accessCreature(uin);
			if (null != creature)
				creatures.add(creature);
		}
		return creatures;
	}

	public final GenericMapView<?> accessMapView() {
		return accessMapConsoleView().accessMapView();
	}

	public abstract MobSelectionModel accessSelectedCreatures();

	public abstract ImageProvider accessImageProvider();

	/**
	 * @return the judge's resource store, or the player's copy of it
	 */
	public abstract com.calsatro.res.RESListing accessRES();

	/**
	 * @return the popup for a right click on the map at the pixel
	 */
	public abstract JPopupMenu accessMapMenu(Point at);

	/**
	 * @return the popup for a creature the user commands, headed by its name
	 */
	public JPopupMenu accessCreatureMenu(AbstractCreatureInPlay creature) {
		return new JPopupMenu(creature.getName());
	}

	/**
	 * Rolls the check for the creature, into the game log.
	 */
	public abstract void recognizeCheck(AbstractCreatureInPlay creature, D20Check check);

	/**
	 * Has the attack resolved.
	 */
	public abstract void recognizeAttack(DeclaredCreatureAttack attack);

	/**
	 * Has the creature say the text in the game log.
	 */
	public abstract void recognizeTalk(AbstractCreatureInPlay creature, String text);

	/**
	 * Logs that the creature takes the action, such as "Move".
	 */
	public abstract void recognizeAction(AbstractCreatureInPlay creature, String action);

	/**
	 * Turns the creature to face the way, in degrees.
	 */
	public abstract void recognizeRotate(AbstractCreatureInPlay creature, int facing);

	/**
	 * Casts the spell, using one of the creature's spells of its level.
	 */
	public abstract void recognizeSpellBeingCast(AbstractCreatureInPlay creature, SpellBeingCast spell);

	/**
	 * Declares the attack, remembered as the creature's last, and has it resolved.
	 */
	public final void declareAttack(DeclaredCreatureAttack attack) {
		_lastAttacks.put(attack.getAttacker().getUIN(), attack);
		recognizeAttack(attack);
	}

	/**
	 * @return the creature's last declared attack, or null
	 */
	public final DeclaredCreatureAttack peekLastAttack(long uin) {
		return _lastAttacks.get(uin);
	}

	public final CreatureViewManager accessManager_CreatureView() {
		return _creatureViews;
	}

	/**
	 * Queues the decision in the window of decisions beside the main one.
	 */
	public final void demandDecision(DecisionVC decision) {
		SwingSafe.runSafe(() -> _decisions.demand(accessFrame(), decision));
	}

	/**
	 * Shows the creature: selects it and centres the map on it.
	 */
	public void demandCreatureConsole(AbstractCreatureInPlay creature) {
		accessSelectedCreatures().select(java.util.Collections.singletonList(creature), MobSelectionModel.Action.REPLACE);
		accessMapConsoleView().refocusMap(creature.getLocation());
	}

	/**
	 * Puts the marker on the shown map, in place of the marker of the key, or takes that marker off
	 * when the new one is null.
	 *
	 * @param key null to add the marker
	 * @throws UserVisibleException when the marker of the key is gone, or the user may not change it
	 */
	public abstract void modifyMapMarker(com.calsatro.d20.common.map.MapMarker.MarkerKey key, com.calsatro.d20.common.map.MapMarker marker) throws com.sengent.common.control.exception.UserVisibleException;

	/**
	 * Shows the marker console, editing the marker.
	 */
	public void demandMapMarkerConsole(com.calsatro.d20.common.map.MapMarker marker) {
		com.calsatro.d20.common.console.Console_MapMarker_Abstract<?> console = accessMenu().accessTools("Game Tools").accessConsole(com.calsatro.d20.common.console.Console_MapMarker_Abstract.class);
		console.activate();
		console.editMarker(marker);
	}

	/**
	 * Puts the marker tool in use and shows its console.
	 */
	public void demandMapMarkerInstrument() {
		com.calsatro.d20.common.console.Console_MapMarker_Abstract<?> console = accessMenu().accessTools("Game Tools").accessConsole(com.calsatro.d20.common.console.Console_MapMarker_Abstract.class);
		console.demandInstrument();
		console.activate();
	}

	/**
	 * The creature last pressed on the map.
	 */
	public final void setUnderMouseCreature(AbstractCreatureInPlay creature) {
		_underMouse = creature;
	}

	/**
	 * Whether creatures' UINs are shown over their pictures.
	 */
	public boolean isCreatureIDShowing() {
		return accessPreferences().accessBoolean(D20PreferencesModel.KEY_SHOW_ID_ON);
	}

	public boolean showTooltips() {
		return true;
	}

	/**
	 * @return how this app creates and deletes templates
	 */
	public final MapTemplateCommands getTemplateCommands() {
		return _templateCommands;
	}

	/**
	 * Where the targets declared on the map and the templates placed are heard.
	 */
	public final Broadcaster_DeclareTarget accessBroadcaster_DeclareTarget() {
		return _broadcasterDeclareTarget;
	}

	protected final void assignTemplateCommands(MapTemplateCommands commands) {
		_templateCommands = commands;
	}

	/**
	 * Shows the Game Tools console of the class, on top.
	 */
	public void demandToolConsole(Class<? extends com.calsatro.d20.common.console.Console_Abstract> type) {
		com.calsatro.d20.common.library.FixedTabGump tools = accessMenu().accessTools("Game Tools");
		com.calsatro.d20.common.console.Console_Abstract console = tools.accessConsole(type);
		tools.showConsole(console);
		console.activate();
	}

	public final GameLog accessGameLog() {
		return _gameLog;
	}

	public final void displaySystemMessage(String message) {
		_gameLog.addEntry(GameLogTokenFactory.buildSystemMessage(message));
	}

	/**
	 * The user a licence file on disk names: the "user" entry of the first license*.txt in the
	 * licence folder.
	 *
	 * @return null without a licence file
	 */
	public static String getUsernameFromLicenseFile() {
		File[] licenses = new File(D20LF.Pth.licenses()).listFiles((dir, name) -> name.startsWith("license") && name.endsWith(".txt"));
		if (null == licenses || 0 == licenses.length)
			return null;
		Properties license = new Properties();
		FileLibrary.loadProperties(license, licenses[0]);
		return license.getProperty("user");
	}

	protected abstract String defineTitle();

	/**
	 * The folder the app keeps its preferences in.
	 */
	public final File getFixedPrefFolder() {
		return new File(accessRole(), "pref");
	}

	/**
	 * @return the role's preferences with their defaults, to load saved ones over
	 */
	protected abstract D20PreferencesModel buildPreferences();

	/**
	 * The preferences, loaded from the pref folder on first use; the defaults where none are saved.
	 */
	public synchronized D20PreferencesModel accessPreferences() {
		if (null == _preferences)
			_preferences = loadPreferences();
		return _preferences;
	}

	private D20PreferencesModel loadPreferences() {
		D20PreferencesModel prefs = buildPreferences();
		File file = new File(getFixedPrefFolder(), PREFERENCES);
		if (!file.exists())
			return prefs;
		try (XMLDecoder in = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, e -> lg.warn("Failed to read a preference from " + file, e))) {
			Object saved = in.readObject();
			if (prefs.getClass() == saved.getClass())
				return (D20PreferencesModel) saved;
			lg.warn("Ignoring " + file + ": it holds " + saved.getClass().getName());
		} catch (IOException | RuntimeException e) {
			lg.warn("Failed to load " + file + ", using the defaults", e);
		}
		return prefs;
	}

	public synchronized void savePreferences() {
		File file = new File(getFixedPrefFolder(), PREFERENCES);
		file.getParentFile().mkdirs();
		try (XMLEncoder out = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.setExceptionListener(e -> lg.warn("Failed to save a preference to " + file, e));
			out.writeObject(accessPreferences());
		} catch (IOException e) {
			lg.error("Failed to save the preferences to " + file, e);
		}
	}

	/**
	 * The house rules of the game in play.
	 */
	public abstract AdditionalRules getAdditionalRules();

	/**
	 * @return the mode of the units the map measures in, one of D20PreferenceModel_Units.MODES
	 */
	public abstract String accessUnits();

	/**
	 * @return whether a diagonal step counts as one and a half squares
	 */
	public abstract boolean accessCountDiagonalAsExtra();

	/**
	 * @return the length of so many squares in the units in force, such as 15' for 3 squares
	 */
	public final String formatUnits(int squares) {
		D20PreferenceModel_Units units = new D20PreferenceModel_Units();
		units.assignMode(accessUnits());
		return units.formatUnits(squares);
	}

	/**
	 * @return the role's options console, which the start menu opens
	 */
	protected abstract Console_AbstractOptions buildOptions();

	/**
	 * Readies the app behind the launcher's blocker, then opens the main window.
	 */
	public void doAppInit(BlockerView launcherBlocker, boolean touch) throws Exception {
		_touch = touch;
		SwingSafe.runSafeWait(this::openMainWindow);
	}

	/**
	 * The column beside the tabletop; the game log unless a subclass adds to it.
	 */
	protected JComponent buildSideContent() {
		return _gameLog.accessView();
	}

	/**
	 * What fills the tabletop; the map view unless a subclass adds to it.
	 */
	protected JComponent buildTableContent() {
		return accessMapView();
	}

	/**
	 * Lists the role's own consoles in the start menu.
	 */
	protected void assignStartMenuGumps(MainMenu menu) {
	}

	/**
	 * @return what the tabletop says while blocked from the start, or null to start unblocked
	 */
	protected String defineInitialBlock() {
		return null;
	}

	/**
	 * Builds the tabletop, its menu and the blocker over them the first time any is asked for, so
	 * calls that arrive before the window opens find them.
	 */
	private synchronized void ensureTabletop() {
		if (null != _appBlocker)
			return;
		_tabletop = new TabletopAndGumpView(buildTableContent());
		_menu = new MainMenu(_tabletop, buildOptions());
		_menu.assignStartMenuGump(new WebExtensionsGump(this));
		assignStartMenuGumps(_menu);
		JPanel root = new JPanel(new BorderLayout());
		root.add(_tabletop, BorderLayout.CENTER);
		root.add(buildSideContent(), BorderLayout.EAST);
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		bar.add(_menu.accessView());
		root.add(bar, BorderLayout.SOUTH);
		_appBlocker = new BlockerView(root);
		String block = defineInitialBlock();
		if (null != block)
			_appBlocker.startBlocking(block);
	}

	private void openMainWindow() {
		_frame = new JFrame(defineTitle());
		_frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		_frame.setContentPane(accessAppBlockerView());
		Rectangle bounds = null == _hints ? new Rectangle(0, 0, 1024, 768) : _hints;
		_frame.setSize(Math.max(bounds.width, 1024), Math.max(bounds.height, 768));
		_frame.setLocation(bounds.x, bounds.y);
		_frame.setVisible(true);
		lg.info("Opened the " + accessRole() + "'s window: " + _frame.getTitle());
	}

	public final JFrame accessFrame() {
		return _frame;
	}

	public final BlockerView accessAppBlockerView() {
		ensureTabletop();
		return _appBlocker;
	}

	public final TabletopAndGumpView accessTabletop() {
		ensureTabletop();
		return _tabletop;
	}

	public final MainMenu accessMenu() {
		ensureTabletop();
		return _menu;
	}
}
