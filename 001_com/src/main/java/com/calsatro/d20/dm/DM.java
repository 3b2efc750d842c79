/*
 * Holds the judge's session and ties it together: the game model, the maps, the campaign's images
 * and stored library objects, the rules libraries and the preferences. assignCampaign must come
 * before doAppInit and before any method that reads _campaign. doAppInit builds and syncs the
 * libraries, loads the maps on the Swing thread, builds the creature menu and then starts
 * listening for players, either on a port or on a named channel. Changes reach players through
 * _channels, which stays null until the end of doAppInit, so each send checks it first. Most game
 * sends are queued on one background thread, which keeps them in order.
 */
package com.calsatro.d20.dm;

import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.dice.D20Check;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.ActorReference;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.rules.DeathConditionRule.DeathCondition;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.dm.actioncard.ResolveAttackCard;
import com.calsatro.d20.dm.decision.DecisionVC_BroadcastToNewPlayer;
import com.calsatro.d20.dm.creature.menu.JudgeMenu_Creature_Main;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.lf.mainmenu.MainMenu;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.PoolLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService;
import com.ralvavia.temp_extraction.feature.library.ui.fx.Console_RulesLibrary;
import com.ralvavia.temp_extraction.feature.library.ui.fx.feature.FeatureBehaviorTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.script.ScriptTableWrap;
import com.mesamundi.jfx.thread.JFXThread;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_ItemsLibrary;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.GenericTraitTableWrap;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.merge.FeatureTriggerMergeWindow;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.transport.pubnub.Channel;
import com.calsatro.d20.common.transport.pubnub.ChannelInfo;
import com.calsatro.d20.common.transport.pubnub.ConnectionFactory;
import com.calsatro.d20.common.transport.pubnub.RootChannel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapConsoleView;
import com.calsatro.d20.common.map.animation.MapAnimation;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.sound.SoundPlayer;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.d20.dm.map.instrument.MapInstrument_DM;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.map.MapMarker;
import com.sengent.common.control.exception.UserVisibleException;
import com.calsatro.d20.dm.map.menu.MapMenu_DM;
import com.calsatro.d20.dm.options.MapTemplateCommands_DM;
import com.calsatro.d20.common.console.Console_MapMarker;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.options.Console_AbstractOptions;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.map.DMManyMapView;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.options.Console_DMOptions;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.dm.transport.BridgeFromPC;
import com.calsatro.d20.dm.transport.DMAuthenticator;
import com.calsatro.d20.dm.transport.PCStubOnDM;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.dm.transport.channel.ChannelBoxMulticaster;
import com.calsatro.d20.dm.transport.channel.ChannelBoxUnavailableException;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.storedobject.StoredObjectManager;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.TransportListener;
import com.calsatro.transport.server.TransportServer;
import com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate.StoredCreatureClassTemplateReference;
import com.ralvavia.temp_extraction.plugin.feature.model.script.StoredScriptReference;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.StoredFeatureTriggerReference;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.CreatureClassTemplateLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.LibraryCommonDataBuilder;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.ScriptLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;
import com.sengent.common.exception.XMLException;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * The judge's program: hosts the game that players join.
 */
public class DM extends AbstractApp<DM> implements ActorReference {
	private static final Logger lg = Logger.getLogger(DM.class);

	private final DMAuthenticator _authenticator = new DMAuthenticator();
	private final MapConsoleView<DMMapModel> _mapConsole = new MapConsoleView<>(new DMMapView(this));
	/**
	 * Must stay declared after _mapConsole, because accessMapViewNative reads _mapConsole while
	 * this field is being initialized.
	 */
	private final DMManyMapView _maps = new DMManyMapView(this, accessMapViewNative());
	private MapInstrument_FogOfWar _fow;
	private final MobSelectionModel _selected = new MobSelectionModel();
	private final SoundPlayer _sound = new SoundPlayer();
	/**
	 * Null until assignCampaign, so accessImageProvider and accessRES return null before that
	 * call.
	 */
	private CampaignImageProvider _images;
	private final GameModel _game = new GameModel();
	/**
	 * Each player who joins is sent this whole list.
	 */
	private final ArrayList<StoredHandoutReference> _handouts = new ArrayList<>();
	/**
	 * One view per connected player, added and removed by PlayerListener on the Swing thread.
	 */
	private final Box _players = Box.createVerticalBox();
	/**
	 * A single thread runs queued tasks one at a time in submission order, so game snapshots reach
	 * players in the order they were queued. It is a daemon thread, so it does not hold the JVM
	 * open at exit.
	 */
	private final ExecutorService _sharer = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Share the game");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Set by initializeCreatureMenu; accessCreatureMenu dereferences it.
	 */
	private JudgeMenu_Creature_Main _creatureMenu;
	/**
	 * Read only in doAppInit, so setting it after startup has no effect.
	 */
	private boolean _preventPlayerConnections = false;
	/**
	 * Null means listen directly on _serverPort; otherwise the game is hosted on the channel of
	 * this name.
	 */
	private String _channel;
	private GameLobbySession _gameSession;
	private int _serverPort;
	private CampaignBootstrap_DM _campaign;
	private TransportServer _transport;
	private ChannelBoxMulticaster _channels;
	private StoredObjectManager _storedObjects;
	private CommonDataSyncManager_DM _commonDataSync;
	private ScriptLibraryService_DM _scriptLibrary;
	private FeatureBehaviorLibraryService_DM _featureBehaviorLibrary;
	private CreatureClassTemplateLibraryService_DM _classTemplateLibrary;
	/**
	 * Ids handed out by generateID and not yet released by freeID.
	 */
	private final Set<Integer> _libraryIDs = new HashSet<>();
	private final Random _random = new Random();
	private PoolLibraryService _poolLibrary;
	private FeatureTriggerLibraryService _featureTriggerLibrary;

	public DM() {
		_mapConsole.assignDefaultInstrument(new MapInstrument_DM(this));
		assignTemplateCommands(new MapTemplateCommands_DM(this));
	}

	@Override
	public String accessRole() {
		return "judge";
	}

	@Override
	protected String defineTitle() {
		// Dereferences _campaign, so assignCampaign must already have run.
		return "Judge - " + peekTitleIP() + " - " + _campaign.accessCampaignName();
	}

	public void preventPlayerConnections() {
		_preventPlayerConnections = true;
	}

	public void setChannel(String channel) {
		_channel = channel;
	}

	public void setGameSession(GameLobbySession gameSession) {
		_gameSession = gameSession;
	}

	public DMAuthenticator accessAuthenticator() {
		return _authenticator;
	}

	public void assignServerPort(int port) {
		_serverPort = port;
	}

	public int accessServerPort() {
		return _serverPort;
	}

	public void assignCampaign(CampaignBootstrap_DM campaign) {
		_campaign = campaign;
		// The provider adds "res" to the root itself, so it is given the root and not getRES().
		_images = new CampaignImageProvider(campaign.getRoot());
	}

	public CampaignBootstrap_DM accessCampaign() {
		return _campaign;
	}

	@Override
	public MapConsoleView<DMMapModel> accessMapConsoleView() {
		return _mapConsole;
	}

	public DMManyMapView accessMaps() {
		return _maps;
	}

	/**
	 * Changes the markers of the current map and sends the map to the players. The judge edits the
	 * map's own marker, so it is found as itself as well as by its old key.
	 */
	@Override
	public void modifyMapMarker(MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {
		// A null key adds the marker, a null marker removes the matched one, and otherwise the
		// matched entry is replaced.
		DMMapModel map = _maps.accessCurrentMap();
		if (null == map)
			throw new UserVisibleException("Open a Map and try again.");
		java.util.List<MapMarker> markers = map.accessMarkers();
		int at = -1;
		// The search stops at the first entry that is either this very marker object or one the
		// key matches. For example, a match at index 2 with a non-null marker ends in
		// markers.set(2, marker).
		if (null != key)
			for (int i = 0; i < markers.size() && at < 0; i++)
				if (markers.get(i) == marker || key.matches(markers.get(i)))
					at = i;
		if (null != key && at < 0)
			throw new UserVisibleException("The Marker " + key + " is no longer on the Map.");
		if (null == marker)
			markers.remove(at);
		else if (at < 0)
			markers.add(marker);
		else
			markers.set(at, marker);
		accessMapView().repaint();
		// Null, because no creature moved.
		sendGameAndMap(null);
	}

	/**
	 * The Fog of War tool, made on first use.
	 */
	public MapInstrument_FogOfWar peekFowInstrument() {
		// Created on the first call and reused after that.
		if (null == _fow)
			_fow = new MapInstrument_FogOfWar(this);
		return _fow;
	}

	public DMMapView accessMapViewNative() {
		// The cast relies on the view passed to the console's constructor in the field
		// initializer, which is a DMMapView.
		return (DMMapView) _mapConsole.accessMapView();
	}

	@Override
	protected JComponent buildTableContent() {
		return _maps;
	}

	@Override
	public GameModel accessGame() {
		return _game;
	}

	@Override
	public MobSelectionModel accessSelectedCreatures() {
		return _selected;
	}

	@Override
	public ImageProvider accessImageProvider() {
		return _images;
	}

	@Override
	public CampaignImageProvider accessRES() {
		return _images;
	}

	@Override
	public JPopupMenu accessMapMenu(Point at) {
		return new MapMenu_DM(at, this).getMenu();
	}

	/**
	 * Sends the game and the current map to the players, away from the event thread.
	 *
	 * @param creaturesThatJustMoved the UINs of the creatures that moved, or null
	 */
	public void sendGameAndMap(Set<Long> creaturesThatJustMoved) {
		// The current map is read inside the task, so players get the map that is current when the
		// task runs, not when it was queued.
		if (null != _channels)
			_sharer.execute(() -> _channels.sendGameAndMap(_game, _maps.accessCurrentMap(), creaturesThatJustMoved));
	}

	public void playSoundOnGMandPCs(byte soundID) {
		_sound.play(soundID);
		if (null != _channels)
			new Thread(() -> _channels.playSoundOnAll(soundID), "PlaySound").start();
	}

	/**
	 * Plays the animation on the judge's map and, if asked, on the players'.
	 */
	public void playMapAnimation(MapAnimation_Abstract animation, int duration, boolean toPlayers) {
		// Always plays locally. Players see it only when asked and once _channels exists.
		accessMapView().scheduleAnimation(animation, duration);
		if (toPlayers && null != _channels)
			new Thread(() -> _channels.playMapAnimation(animation, duration), "PlayAnimation").start();
	}

	/**
	 * Plays an animation built as a MapAnimation; every one the program builds can go to players.
	 */
	public void playMapAnimation(MapAnimation animation, int duration, boolean toPlayers) {
		// The cast requires every MapAnimation passed in to also be a MapAnimation_Abstract.
		playMapAnimation((MapAnimation_Abstract) animation, duration, toPlayers);
	}

	/**
	 * Sends the game to the players, away from the event thread.
	 */
	public void broadcastGame() {
		// Same call as broadcastGameAndMap: the current map is sent too, with no moved creatures.
		sendGameAndMap(null);
	}

	/**
	 * Sends the game and the current map to the players, away from the event thread.
	 */
	public void broadcastGameAndMap() {
		sendGameAndMap(null);
	}

	/**
	 * Turns the players' maps to the judge's focus and zoom.
	 */
	public void synchronizePlayerMapFocus() {
		// The state object is fetched on the calling thread. Its focus and zoom are read later,
		// when the queued task runs.
		GenericMapViewState state = accessMapViewNative().accessState();
		if (null != _channels)
			_sharer.execute(() -> _channels.refocusMap(state.getFocus(), state.getZoom()));
	}

	/**
	 * Takes the temporary creatures out of the game and off the maps, and frees their UINs.
	 */
	public static void deleteTemporaryCreatures(List<AbstractCreatureInPlay> creatures, DM dm) {
		// Each creature must be a CreatureInPlay for the casts. It leaves the game, then the maps,
		// and then its UIN is released.
		for (AbstractCreatureInPlay creature : creatures) {
			dm.accessGameNative().removeCreature((CreatureInPlay) creature, false);
			dm.accessMaps().removeCreature((CreatureInPlay) creature);
			GameModel.releaseUIN(creature.getUIN());
		}
		// Sent once after the loop, not once per creature.
		dm.accessGameNative().notifyPopulationChanged();
	}

	public GameModel accessGameNative() {
		return _game;
	}

	public ArrayList<StoredHandoutReference> accessHandouts() {
		return _handouts;
	}

	public TransportServer accessTransport() {
		return _transport;
	}

	public ChannelBoxMulticaster accessChannels() {
		return _channels;
	}

	/**
	 * The library objects kept under the campaign's "stored" folder.
	 */
	public synchronized StoredObjectManager accessStoredObjManager() {
		// Synchronized so that concurrent first callers build only one manager, rooted at the
		// campaign's "stored" folder.
		if (null == _storedObjects)
			_storedObjects = new StoredObjectManager(new File(_campaign.getRoot(), "stored"));
		return _storedObjects;
	}

	/**
	 * A rules file of the campaign's "res" folder by its number: 200 the feats, 400 the classes.
	 */
	public File accessGameFile(short id) throws FileNotFoundException {
		// Any other id leaves name null and throws.
		String name = 200 == id ? "feats.txt" : 400 == id ? "classes.txt" : null;
		if (null == name)
			throw new FileNotFoundException("No game file " + id);
		// The file is not checked for existence here.
		return new File(new File(_campaign.getRoot(), "res"), name);
	}

	public void addStoredScript(StoredScriptReference ref) throws UserVisibleException {
		try {
			// The "script" category must match the one accessStoredScript lists. Storage failures
			// are wrapped in an error the user can see.
			accessStoredObjManager().add("script", ref);
		} catch (IOException | XMLException e) {
			throw new UserVisibleException("Could not store the script", e);
		}
	}

	/**
	 * Stores a trait or item in the trigger library's storage; the library reads it on its next reload.
	 */
	public void addStoredFeatureTrigger(StoredFeatureTriggerReference ref) throws UserVisibleException {
		try {
			accessStoredObjManager().add("trigger", ref);
		} catch (IOException | XMLException e) {
			throw new UserVisibleException("Could not store the trigger", e);
		}
	}

	public List<StoredScriptReference> accessStoredScript() throws XMLException, UserVisibleException, IOException {
		// Each stored entry is rebuilt through the constructor reference.
		return accessStoredObjManager().list("script", StoredScriptReference::new);
	}

	public void addStoredFeatureBehavior(StoredFeatureBehaviorReference ref) throws UserVisibleException {
		try {
			accessStoredObjManager().add("feature", ref);
		} catch (IOException | XMLException e) {
			throw new UserVisibleException("Could not store the feature", e);
		}
	}

	public List<StoredFeatureBehaviorReference> accessStoredFeatureBehavior() throws XMLException, UserVisibleException, IOException {
		return accessStoredObjManager().list("feature", StoredFeatureBehaviorReference::new);
	}

	public void addStoredCreatureClassTemplate(StoredCreatureClassTemplateReference ref) throws UserVisibleException {
		try {
			accessStoredObjManager().add("creatureclasstemplate", ref);
		} catch (IOException | XMLException e) {
			throw new UserVisibleException("Could not store the class template", e);
		}
	}

	public List<StoredCreatureClassTemplateReference> accessStoredCreatureClassTemplates() throws XMLException, UserVisibleException, IOException {
		return accessStoredObjManager().list("creatureclasstemplate", StoredCreatureClassTemplateReference::new);
	}

	/**
	 * A library id no other entry of this session holds.
	 */
	public synchronized int generateID() {
		// nextInt(Integer.MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so ids run from 1 to MAX_VALUE
		// - 1 and are never zero or negative.
		int id;
		do
			id = 1 + _random.nextInt(Integer.MAX_VALUE - 1);
		while (!_libraryIDs.add(id));
		return id;
	}

	public synchronized void freeID(int id) {
		// Makes the id available to generateID again. An id that is not in the set is ignored.
		_libraryIDs.remove(id);
	}

	@Override
	public CommonDataSyncManager_DM accessCommonDataSyncManager() {
		return _commonDataSync;
	}

	@Override
	public FeatureBehaviorLibraryService_DM accessFeatureBehaviorLibrary() {
		return _featureBehaviorLibrary;
	}

	@Override
	public FeatureTriggerLibraryService accessFeatureTriggerLibrary() {
		return _featureTriggerLibrary;
	}

	@Override
	public PoolLibraryService accessPoolLibrary() {
		return _poolLibrary;
	}

	@Override
	public ScriptLibraryService_DM accessScriptLibrary() {
		return _scriptLibrary;
	}

	/**
	 * The library consoles.
	 */
	@Override
	protected void assignStartMenuGumps(MainMenu menu) {
		// The script table is built from the script list current when the lambda runs. The trait
		// table starts from an empty list.
		menu.assignStartMenuGump(new Console_RulesLibrary("Script Library", parent -> new ScriptTableWrap(this, accessScriptLibrary().getScripts(), parent)));
		menu.assignStartMenuGump(new Console_RulesLibrary("Feature Library", parent -> new FeatureBehaviorTableWrap(this, parent)));
		menu.assignStartMenuGump(new Console_RulesLibrary("Trait Library", parent -> new GenericTraitTableWrap(this, new ArrayList<>(), parent)));
		menu.assignStartMenuGump(new Console_ItemsLibrary(this));
		menu.assignStartMenuGump(new DownloadedContentGump(this));
	}

	/**
	 * @return the key the marketplace connection wrote to judge/pref/marketplace.key, or null when there is none
	 */
	public String getDLCKey() {
		try {
			// The path is relative, so it resolves against the working directory. A missing or
			// unreadable file gives null, and surrounding whitespace is trimmed.
			return new String(Files.readAllBytes(new File("judge/pref/marketplace.key").toPath()), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the library that holds objects of the class, or null
	 */
	public CommonRulesLibrary<?> accessLibray(Class<?> type) {
		// Tested in this order, so a type that is both a Script and a Pool maps to the script
		// library.
		if (Script.class.isAssignableFrom(type))
			return accessScriptLibrary();
		if (Pool.class.isAssignableFrom(type))
			return accessPoolLibrary();
		if (FeatureTrigger.class.isAssignableFrom(type))
			return accessFeatureTriggerLibrary();
		if (FeatureBehavior.class.isAssignableFrom(type))
			return accessFeatureBehaviorLibrary();
		return null;
	}

	/**
	 * Blocks the open library consoles while their libraries change.
	 */
	public void blockRulesConsoles() {
		// Pairs with removeBlockRulesConsoles, which lifts the block from the same kind of gump.
		accessMenu().retrieveGumps(FxReplaceableSceneParent.class).forEach(g -> ((FxReplaceableSceneParent) g).addBlocking());
	}

	public void removeBlockRulesConsoles() {
		accessMenu().retrieveGumps(FxReplaceableSceneParent.class).forEach(g -> ((FxReplaceableSceneParent) g).removeBlocking());
	}

	/**
	 * Reloads the open library consoles.
	 */
	public void refreshRulesConsoles() {
		// Activates each open Console_Abstract_Game gump again.
		accessMenu().retrieveGumps(Console_Abstract_Game.class).forEach(g -> ((Console_Abstract_Game) g).activate());
	}

	@Override
	public CreatureClassTemplateLibraryService_DM accessCreatureClassTemplateLibrary() {
		return _classTemplateLibrary;
	}

	private com.ralvavia.temp_extraction.plugin.feature.service.manager.FeatureBehaviorManager_DM _featureManager;

	@Override
	public synchronized com.ralvavia.temp_extraction.plugin.feature.service.manager.FeatureBehaviorManager_DM accessFeatureBehaviorManager() {
		// Built lazily under the lock so only one manager exists.
		if (null == _featureManager)
			_featureManager = new com.ralvavia.temp_extraction.plugin.feature.service.manager.FeatureBehaviorManager_DM(this);
		return _featureManager;
	}

	/**
	 * Registered as a game round listener in doAppInit.
	 */
	private final com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.AppliedFeatureBehaviorManager_DM _appliedFeatures = new com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.AppliedFeatureBehaviorManager_DM(this);

	public com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.AppliedFeatureBehaviorManager_DM accessAppliedFeatureBehaviorManager() {
		return _appliedFeatures;
	}

	@Override
	protected D20PreferencesModel buildPreferences() {
		return new D20PreferencesModel_DM();
	}

	private D20PreferencesModel_DM accessPreferences_DM() {
		// accessPreferences is overridden here to return the judge's type, so no cast is needed.
		return accessPreferences();
	}

	/**
	 * Players see the judge's rules and units with the game, so each save also sends it to them.
	 */
	@Override
	public void savePreferences() {
		super.savePreferences();
		// Save first, so that the game shared afterwards is built after the new settings are
		// stored.
		shareGame();
	}

	/**
	 * Sends the game to the players, in order, off the Swing thread.
	 */
	private void shareGame() {
		// The same queued send as sendGameAndMap(null).
		if (null != _channels)
			_sharer.execute(() -> _channels.sendGameAndMap(_game, _maps.accessCurrentMap(), null));
	}

	@Override
	public AdditionalRules getAdditionalRules() {
		return accessPreferences_DM().peekAdditonalRules();
	}

	@Override
	public String accessUnits() {
		return accessPreferences().accessUnits().accessMode();
	}

	public void assignUnits(String mode) {
		accessPreferences().accessUnits().assignMode(mode);
		// savePreferences also shares the game, so players get the new units; the repaint redraws
		// distances locally.
		savePreferences();
		accessMapView().repaint();
	}

	@Override
	public boolean accessCountDiagonalAsExtra() {
		return accessPreferences().accessBoolean(D20PreferencesModel_DM.KEY_COUNT_DIAGONAL_AS_EXTRA);
	}

	public void assignCountDiagonalAsExtra(boolean isExtra) {
		accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_COUNT_DIAGONAL_AS_EXTRA, isExtra);
		savePreferences();
		accessMapView().repaint();
	}

	/**
	 * @param resolution how many parts a square is cut into, "1" to "10"
	 */
	public void assignUnitResolution(String resolution) {
		accessPreferences().assignObject(D20PreferencesModel_DM.KEY_UNIT_RESOLUTION, resolution);
		// The text is stored for the preference and also parsed for the units model, so "4"
		// becomes 4.0.
		accessPreferences().accessUnits().assignResolution(Double.parseDouble(resolution));
		savePreferences();
		accessMapView().repaint();
	}

	/**
	 * Readies the creature menu's rules: puts the preferred game system in force here and in the
	 * game players receive, then builds the menu anew for them.
	 */
	public void initializeCreatureMenu() {
		// The system goes into both the game and the additional rules before the game is shared,
		// so players receive it together with the menu rebuild.
		String system = accessPreferences().accessGameSystem();
		_game.setGameSystem(system);
		getAdditionalRules().setGameSystem(system);
		shareGame();
		// Waits for the Swing thread. _creatureMenu is assigned only after initialize returns.
		SwingSafe.runSafeWait(() -> {
			JudgeMenu_Creature_Main menu = new JudgeMenu_Creature_Main(this);
			menu.initialize();
			_creatureMenu = menu;
		});
	}

	@Override
	public JPopupMenu accessCreatureMenu(AbstractCreatureInPlay creature) {
		// Requires initializeCreatureMenu to have run, since _creatureMenu starts null.
		return _creatureMenu.accessMenu(creature);
	}

	@Override
	public D20PreferencesModel_DM accessPreferences() {
		// buildPreferences makes a D20PreferencesModel_DM, which is what this cast relies on.
		return (D20PreferencesModel_DM) super.accessPreferences();
	}

	/**
	 * Whether players see the numbers the judge rolls.
	 */
	@Override
	public String[] accessCustomDefense() {
		// Returns the game's custom defense names.
		return accessGame().getCustomDefense();
	}

	public boolean showRolls() {
		return accessPreferences().accessBoolean(D20PreferencesModel_DM.KEY_SHOW_ROLLS);
	}

	public CreatureInPlay accessCreatureNative(long uin) {
		// The cast holds for creatures the judge's game model stores.
		return (CreatureInPlay) _game.accessCreatureByUIN(uin);
	}

	/**
	 * Adds the entry to the judge's log and sends it to the players, their hidden rolls hidden.
	 */
	public void addToGameLog(GameLogEntry entry) {
		accessGameLog().addEntry(entry);
		// The judge keeps the full entry; players get the forPlayers() form through the ordered
		// sharer queue.
		if (null != _channels)
			_sharer.execute(() -> _channels.sendGameLogEntry(entry.forPlayers()));
	}

	/**
	 * Logs the creature's condition when it is disabled, dying or dead.
	 */
	public void explainCreatureCondition(AbstractCreatureInPlay creature) {
		// The condition is worked out from the template's current HP; Alive logs nothing. The log
		// text uses the enum constant's name in lower case.
		DeathCondition condition = getAdditionalRules().getDeathCondition().resolve(this, creature.getTemplate().getHP(), creature.getTemplate());
		if (DeathCondition.Alive != condition)
			addToGameLog(new GameLogEntry(Arrays.asList(GameLogTokenFactory.buildCtr(creature), GameLogTokenFactory.buildText(" is " + condition.name().toLowerCase() + ".")), "Creatures"));
	}

	/**
	 * Shows the card over the judge's window.
	 */
	public void demandCard(ActionCard card) {
		// Shown through SwingSafe, so callers on any thread can use it.
		SwingSafe.runSafe(() -> card.show(accessFrame()));
	}

	@Override
	public void recognizeCheck(AbstractCreatureInPlay creature, D20Check check) {
		// The roll returns the log entry, which is then logged and shared.
		addToGameLog(check.roll(creature));
	}

	@Override
	public void recognizeAttack(DeclaredCreatureAttack attack) {
		demandCard(new ResolveAttackCard(this, attack));
	}

	@Override
	public void recognizeTalk(AbstractCreatureInPlay creature, String text) {
		addToGameLog(new GameLogEntry(Arrays.asList(GameLogTokenFactory.buildCtr(creature), GameLogTokenFactory.buildText(": " + text)), "Talk"));
	}

	@Override
	public void recognizeAction(AbstractCreatureInPlay creature, String action) {
		addToGameLog(new GameLogEntry(Arrays.asList(GameLogTokenFactory.buildCtr(creature), GameLogTokenFactory.buildText(" takes a " + action + " action.")), "Actions"));
	}

	/**
	 * Uses one of the creature's spells of the level and logs the cast, or that none is left; a cast
	 * opens its "Apply Spell" decision, as its first class.
	 */
	@Override
	public void recognizeSpellBeingCast(AbstractCreatureInPlay creature, SpellBeingCast spell) {
		// Element 0 is the number of spells left at the level and element 1 is passed back
		// unchanged. For example, {3, 5} becomes setSpells(level, 2, 5).
		int[] spells = creature.getTemplate().getSpells(spell.getLevel());
		if (spells[0] <= 0) {
			addToGameLog(new GameLogEntry(Arrays.asList(GameLogTokenFactory.buildCtr(creature), GameLogTokenFactory.buildText(" has no level " + spell.getLevel() + " spell left.")), "Spells"));
			// Nothing is used and nothing is broadcast when none are left.
			return;
		}
		creature.getTemplate().setSpells(spell.getLevel(), spells[0] - 1, spells[1]);
		addToGameLog(new GameLogEntry(Arrays.asList(GameLogTokenFactory.buildCtr(creature), GameLogTokenFactory.buildText(" casts a level " + spell.getLevel() + " spell.")), "Spells"));
		broadcastGame();
		List<com.calsatro.d20.common.game.creatureclass.GenericCreatureClass> classes = creature.getTemplate().getClasses().accessClasses();
		// A new SpellBeingCast names the caster by UIN and its first class, or null for a creature
		// with no class.
		accessFeatureBehaviorManager().demandApplySpellDecision(new SpellBeingCast(spell.getLevel(), creature.getUIN(), classes.isEmpty() ? null : classes.get(0).accessName()));
	}

	@Override
	public void recognizeRotate(AbstractCreatureInPlay creature, int facing) {
		// Sets the facing, redraws locally and sends the game to players.
		creature.getTemplate().setFacing(facing);
		accessMapView().repaint();
		broadcastGame();
	}

	@Override
	public Color defineColor() {
		return GameLogColors.JUDGE.getColor();
	}

	@Override
	public Image defineImage(ImageProvider imgProvider) {
		return imgProvider.getAnonymous("CTR");
	}

	@Override
	public String defineName() {
		return accessUsername();
	}

	@Override
	public String defineTooltip(AbstractApp app) {
		return "The Judge";
	}

	@Override
	protected Console_AbstractOptions buildOptions() {
		return new Console_DMOptions(this);
	}

	@Override
	protected JComponent buildSideContent() {
		// The players list sits on top and the inherited side content fills the rest.
		JPanel side = new JPanel(new BorderLayout());
		_players.setBorder(BorderFactory.createTitledBorder("Players"));
		side.add(_players, BorderLayout.NORTH);
		side.add(super.buildSideContent(), BorderLayout.CENTER);
		return side;
	}

	/**
	 * Puts the game system in force, opens the judge's window, then listens for players unless
	 * they are kept out.
	 */
	@Override
	public void doAppInit(BlockerView launcherBlocker, boolean touch) throws Exception {
		// The game system's rules in force first: the shared library data takes its usage names.
		accessPreferences().accessGameSystem();
		// The shared library data is built before any library service, since the services sync
		// against it.
		_commonDataSync = new CommonDataSyncManager_DM(this);
		_commonDataSync.setFeatureLibraryCommonData(new LibraryCommonDataBuilder(this).rebuild(null));
		_scriptLibrary = new ScriptLibraryService_DM(this);
		_featureBehaviorLibrary = new FeatureBehaviorLibraryService_DM(this);
		_featureBehaviorLibrary.syncLibWithCommonData();
		_poolLibrary = new PoolLibraryService(this);
		_featureTriggerLibrary = new FeatureTriggerLibraryService(this);
		_classTemplateLibrary = new CreatureClassTemplateLibraryService_DM(this);
		// Class templates are pulled from the binder, pushed to the class binder and then aligned
		// with the shared data, in that order.
		_classTemplateLibrary.syncFromCreatureClassTemplateBinder();
		_classTemplateLibrary.syncToCreatureClassBinder(false);
		_classTemplateLibrary.syncLibWithCommonData();
		// Runs once every library has synced.
		_commonDataSync.update();
		// The applied features hear each game round.
		_game.addGameRoundListener(_appliedFeatures);
		assignScriptManager(new FeatureScriptManager());
		// The maps load and the tool consoles are added on the Swing thread, and startup waits for
		// them.
		SwingSafe.runSafeWait(() -> {
			_maps.loadFrom(_campaign.getRoot());
			FixedTabGump draw = accessMenu().accessTools("Draw Tools");
			draw.addConsole(new Console_ColorPainter(this));
			draw.addConsole(new Console_FogOfWar(this));
			FixedTabGump game = accessMenu().accessTools("Game Tools");
			game.addConsole(new Console_MapTemplate(this, getTemplateCommands()));
			game.addConsole(new Console_MapMarker(this));
		});
		// The maps are saved on a shutdown-hook thread when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(_maps::save, "SaveMaps"));
		initializeCreatureMenu();
		// The inherited startup runs only after the libraries and the creature menu exist.
		super.doAppInit(launcherBlocker, touch);
		// offers the campaign's legacy rules content for import, when it has any
		JFXThread.runSafeLater(() -> new FeatureTriggerMergeWindow(this));
		if (_preventPlayerConnections) {
			// No player can join, so what is sent to the players reaches nobody.
			_channels = new ChannelBoxMulticaster(this);
			return;
		}
		// One bridge per authenticated player, named by the key's username. PlayerListener hears
		// joins and leaves.
		_transport = new TransportServer(D20.VERSION, _serverPort, _authenticator, PCStubOnDM.class, key -> new BridgeFromPC(this, key.getUsername()), new PlayerListener());
		_channels = new ChannelBoxMulticaster(this);
		// _channels hears transport activity.
		_transport.addActivityListener(_channels);
		if (null == _channel) {
			_transport.start();
			lg.info("Listening for players on port " + _serverPort);
		} else
			hostOnChannel();
	}

	/**
	 * Takes players on the session's game channel, announces the session on the root channel (which
	 * answers players' requests for it) and withdraws it when the program ends.
	 */
	private void hostOnChannel() throws TransportException {
		// The channel name comes from setChannel, and the transport takes players on it under this
		// program's UUID.
		Channel gameChannel = ConnectionFactory.createChannel(_channel, true);
		_transport.startOnChannel(gameChannel, ConnectionFactory.getUuid());
		RootChannel root = ConnectionFactory.getRootChannel(true);
		root.announce(new ChannelInfo(_channel, ConnectionFactory.getUuid()));
		// At exit the transport stops first, then the game channel closes, and last the session is
		// withdrawn from the root channel.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			_transport.shutdown();
			gameChannel.close();
			root.announceDeleted();
		}, "DM.channelShutdown"));
		lg.info("Hosting session " + _gameSession + " on channel " + _channel);
	}

	/**
	 * Gives a player who joins a box and the game so far; takes the box away when the player leaves.
	 */
	private final class PlayerListener implements TransportListener {
		@Override
		public void clientAuthenticated(ConnectionToClient.ClientKey key) {
			// Runs on the Swing thread because it changes _players. The player gets a box and a
			// view, and is recorded as a participant by key.
			SwingSafe.runSafe(() -> {
				ChannelBox box = _channels.clientAuthenticated(key);
				_players.add(box.accessView());
				_players.revalidate();
				_game.accessParticipants().put(key.toString(), key.getUsername());
				DMMapModel map = _maps.accessCurrentMap();
				// Sends the current map's UIN, or null when no map is open, together with the open
				// maps and no moved creatures.
				box.accessChannel_GameAndMap().sendGameAndMap(_game, null == map ? null : map.getUIN(), _maps.accessOpenMaps(), null);
				box.accessChannel_GameAndMap().sendHandouts(_handouts);
				displaySystemMessage(key.getUsername() + " has joined.");
				// The judge is then asked to decide about broadcasting to the new player.
				demandDecision(new DecisionVC_BroadcastToNewPlayer(DM.this));
			});
		}

		@Override
		public void clientDisconnected(ConnectionToClient.ClientKey key) {
			SwingSafe.runSafe(() -> {
				try {
					// An unknown key is only logged, and the player's view stays untouched.
					ChannelBox box = _channels.accessChannelBox(key);
					_players.remove(box.accessView());
					_players.revalidate();
					_players.repaint();
					box.close();
				} catch (ChannelBoxUnavailableException e) {
					lg.warn("Disconnect of an unknown player", e);
				}
				// Runs whether or not the box was found, so the multicaster drops the key in both
				// cases.
				_channels.clientDisconnected(key);
				displaySystemMessage(key.getUsername() + " has left.");
			});
		}
	}
}
