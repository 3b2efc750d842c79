/*
 * Runs the player's side of the game. It keeps a local PublicGameModel that mirrors what the judge
 * sends, draws it in a map console and forwards each player action to the judge through the
 * DMStubOnPC taken from the transport. Images and listings come from the judge on demand, with
 * remote exceptions unwrapped. initTransport must run before any stub call or library access, and
 * doAppInit builds the creature menu that accessCreatureMenu needs. Units, the diagonal rule and
 * house rules come from the last game received.
 */
package com.calsatro.d20.pc;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.PoolLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService;
import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.D20Check;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.lf.SwingSafe;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.pc.map.MapMenu_PC;
import com.calsatro.d20.pc.map.MapTemplateCommands_PC;
import com.calsatro.d20.common.console.Console_MapMarker;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.client.RESClient;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.d20.common.map.MapConsoleView;
import com.calsatro.d20.common.map.MapMarker;
import com.sengent.common.control.exception.UserVisibleException;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.options.Console_AbstractOptions;
import com.calsatro.d20.common.options.D20PreferenceModel_Units;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.common.sound.SoundPlayer;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.common.transport.D20ParticipantMover;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20.pc.options.Console_PCOptions;
import com.calsatro.d20.pc.options.D20PreferencesModel_PC;
import com.calsatro.d20.pc.map.MapInstrument_PC;
import com.calsatro.d20.pc.creature.menu.PlayerMenu_Creature_Main;
import com.calsatro.d20.pc.transport.BridgeFromDM;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.transport.client.TransportClient;
import com.calsatro.util.CryptPacket;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.AbstractCreatureClassTemplateLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.AbstractFeatureBehaviorLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.ScriptLibraryService_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;

import java.awt.Point;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * The player's program: shows the judge's game and sends the player's requests to the judge.
 */
public class PC extends AbstractApp<PC> {
	private static final Logger lg = Logger.getLogger(PC.class);

	private PlayerMenu_Creature_Main _creatureMenu;
	private final MapConsoleView<PublicMapModel> _mapConsole = new MapConsoleView<>(new GenericMapView<>(this));
	/**
	 * The resource client calls back through fetchImage and fetchListing to get image bytes and
	 * category listings from the judge.
	 */
	private final RESClient _res = new RESClient(this::fetchImage, this::fetchListing);
	/**
	 * The listener added in the constructor repaints the map as images arrive.
	 */
	private final PCImageProvider _images = new PCImageProvider(_res);
	private final D20ParticipantMover _participants = new D20ParticipantMover();
	private final MobSelectionModel _selected = new MobSelectionModel();
	private final SoundPlayer _sound = new SoundPlayer();
	/**
	 * One game object lasts the whole session. assignGame copies the judge's game into it, so
	 * anything holding this reference stays current.
	 */
	private final PublicGameModel _game = new PublicGameModel();
	private CampaignDefinition _campaign;
	/**
	 * Null until initTransport runs; accessStub and every request depend on it.
	 */
	private TransportClient _transport;
	private String[] _customDefense;
	private CommonDataSyncManager_PC _commonDataSync;
	private FeatureBehaviorLibraryService_PC _featureBehaviorLibrary;
	private FeatureTriggerLibraryService _featureTriggerLibrary;
	private PoolLibraryService _poolLibrary;
	/**
	 * Starts at the default mode and is overwritten by the judge's units with each game.
	 */
	private String _units = D20PreferenceModel_Units.defaultMode();
	private boolean _countExtra;
	private ScriptLibraryService_PC _scriptLibrary;

	public PC() {
		_images.addListener(() -> accessMapView().repaint());
		_mapConsole.assignDefaultInstrument(new MapInstrument_PC(this));
		assignTemplateCommands(new MapTemplateCommands_PC(this));
	}

	/**
	 * Remote failures arrive wrapped in InvocationTargetException. An UnknownEntityException cause
	 * is rethrown as is; any other cause becomes an IOException.
	 */
	private byte[] fetchImage(String category, short id) throws UnknownEntityException, IOException, TransportException {
		try {
			return accessStub().fetchRawEntityData(category, id);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof UnknownEntityException)
				throw (UnknownEntityException) e.getCause();
			throw new IOException(e.getCause());
		}
	}

	/**
	 * Unwraps like fetchImage, except that every cause becomes an IOException.
	 */
	private Collection<RESEntity> fetchListing(String category) throws IOException, TransportException {
		try {
			return accessStub().fetchListing(category);
		} catch (InvocationTargetException e) {
			throw new IOException(e.getCause());
		}
	}

	@Override
	public ImageProvider accessImageProvider() {
		return _images;
	}

	@Override
	public RESClient accessRES() {
		return _res;
	}

	@Override
	public JPopupMenu accessMapMenu(Point at) {
		return new MapMenu_PC(at, this).getMenu();
	}

	/**
	 * Asks the judge to change the player's marker, and waits for the answer.
	 */
	@Override
	public void modifyMapMarker(MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {
		try {
			// Returns only after the judge has applied the change or refused it, since the judge
			// handles it on its event thread and waits.
			accessStub().modifyMapMarker(key, marker);
		} catch (InvocationTargetException e) {
			// A refusal raised by the judge, such as for another player's marker, reaches the
			// player with its own message. Other causes and a lost link get a generic message.
			if (e.getCause() instanceof UserVisibleException)
				throw (UserVisibleException) e.getCause();
			throw new UserVisibleException("The Judge could not change the Marker.", e.getCause());
		} catch (TransportException e) {
			throw new UserVisibleException("The Judge could not be reached.", e);
		}
	}

	/**
	 * Asks the judge to move the creature where it now stands.
	 */
	public void requestMove(AbstractCreatureInPlay creature) {
		// UIN and location are read now, on the calling thread, so the request carries the
		// position at this moment.
		Long uin = creature.getUIN();
		Point to = creature.getLocation();
		// The call runs on a new thread so the caller does not wait on the network. A failure is
		// only logged.
		new Thread(() -> {
			try {
				accessStub().moveCreature(uin, to);
			} catch (TransportException | InvocationTargetException e) {
				lg.warn("Failed to move " + uin, e);
			}
		}, "RequestMove").start();
	}

	@Override
	public String accessRole() {
		return "player";
	}

	@Override
	protected String defineTitle() {
		// Throws NullPointerException if consumeCampaign has not run yet.
		return "Player - " + peekTitleIP() + " - " + _campaign.getName();
	}

	public void consumeCampaign(CampaignDefinition campaign) {
		_campaign = campaign;
	}

	/**
	 * Takes the link to the judge and starts polling it for the shared library data; calls from
	 * the judge wait until this has run.
	 */
	public void initTransport(TransportClient transport, BridgeFromDM bridge) {
		// The sync manager starts with an empty FeatureLibraryCommonData. All libraries are
		// created before attachPC, so they exist once the judge's calls get through.
		_transport = transport;
		_commonDataSync = new CommonDataSyncManager_PC(this);
		_commonDataSync.setFeatureLibraryCommonData(new FeatureLibraryCommonData());
		_featureBehaviorLibrary = new FeatureBehaviorLibraryService_PC(this);
		_scriptLibrary = new ScriptLibraryService_PC(this);
		_poolLibrary = new PoolLibraryService(this);
		_featureTriggerLibrary = new FeatureTriggerLibraryService(this);
		bridge.attachPC(this);
	}

	public DMStubOnPC accessStub() {
		// Throws NullPointerException before initTransport. The cast holds only if the client
		// carries a DMStubOnPC.
		return (DMStubOnPC) _transport.accessStub();
	}

	@Override
	public JPopupMenu accessCreatureMenu(AbstractCreatureInPlay creature) {
		// _creatureMenu is set in doAppInit; before that this throws NullPointerException.
		return _creatureMenu.accessMenu(creature);
	}

	/**
	 * Sends a request to the judge; a failure is logged and told to the player.
	 */
	private void request(String what, StubCall call) {
		// Only TransportException is caught; an unchecked exception from the stub reaches the
		// caller.
		try {
			call.run(accessStub());
		} catch (TransportException e) {
			lg.warn("Failed to request " + what, e);
			displaySystemMessage("The judge did not get the " + what + ".");
		}
	}

	/**
	 * Lets request take a lambda that throws the checked TransportException, which Runnable cannot
	 * do.
	 */
	private interface StubCall {
		void run(DMStubOnPC stub) throws TransportException;
	}

	/**
	 * The judge rolls it: a skill as a skill request, any other check as a check request.
	 */
	@Override
	public void recognizeCheck(AbstractCreatureInPlay creature, D20Check check) {
		// A skill passed as a D20Check is tested for first. Saves and ability rolls, through the
		// two methods below, go as plain checks.
		if (check instanceof GenericSkill)
			request("skill", stub -> stub.skillRequested(creature.getUIN(), (GenericSkill) check));
		else
			request("roll", stub -> stub.checkRequested(creature.getUIN(), check));
	}

	public void recognizeSave(AbstractCreatureInPlay creature, SavingThrow save) {
		recognizeCheck(creature, save);
	}

	public void recognizeAbilityRoll(AbstractCreatureInPlay creature, AbilityRoll roll) {
		recognizeCheck(creature, roll);
	}

	@Override
	public void recognizeAttack(DeclaredCreatureAttack attack) {
		// The whole declared attack goes over, and the judge rebuilds it from its own creatures.
		request("attack", stub -> stub.attackRequested(attack));
	}

	@Override
	public void recognizeTalk(AbstractCreatureInPlay creature, String text) {
		request("words", stub -> stub.talkRequested(creature.getUIN(), text));
	}

	@Override
	public void recognizeAction(AbstractCreatureInPlay creature, String action) {
		request("action", stub -> stub.actionRequested(creature.getUIN(), action));
	}

	@Override
	public void recognizeSpellBeingCast(AbstractCreatureInPlay creature, SpellBeingCast spell) {
		request("spell", stub -> stub.spellRequested(creature.getUIN(), spell));
	}

	@Override
	public void recognizeRotate(AbstractCreatureInPlay creature, int facing) {
		request("turn", stub -> stub.rotateRequested(creature.getUIN(), facing));

	}

	/**
	 * Puts the template and marker consoles in the Game Tools and builds the creature menu, then
	 * opens the window.
	 */
	@Override
	public void doAppInit(BlockerView launcherBlocker, boolean touch) throws Exception {
		assignScriptManager(new FeatureScriptManager());
		// Builds the consoles and the menu on the event thread and waits, so both exist before
		// super.doAppInit runs.
		SwingSafe.runSafeWait(() -> {
			FixedTabGump game = accessMenu().accessTools("Game Tools");
			game.addConsole(new Console_MapTemplate(this, getTemplateCommands()));
			game.addConsole(new Console_MapMarker(this));
			PlayerMenu_Creature_Main menu = new PlayerMenu_Creature_Main(this);
			menu.initialize();
			_creatureMenu = menu;
		});
		super.doAppInit(launcherBlocker, touch);
	}

	/**
	 * The tabletop stays blocked until the judge's game arrives.
	 */
	@Override
	protected String defineInitialBlock() {
		return "Waiting for the Judge...";
	}

	public BlockerView accessGameBlockerView() {
		return accessAppBlockerView();
	}

	@Override
	public MapConsoleView<PublicMapModel> accessMapConsoleView() {
		return _mapConsole;
	}

	public MapConsoleView<PublicMapModel> accessMapConsoleViewNative() {
		return _mapConsole;
	}

	public D20ParticipantMover accessParticipants() {
		return _participants;
	}

	public MobSelectionModel accessSelectedCreatures() {
		return _selected;
	}

	public SoundPlayer accessSound() {
		return _sound;
	}

	public void assignCustomDefense(String[] customDefense) {
		_customDefense = customDefense;
	}

	public String[] accessCustomDefense() {
		return _customDefense;
	}

	/**
	 * Takes on the judge's game and units; creatures keep the moves in progress here.
	 */
	public void assignGame(PublicGameModel game) {
		_game.mimic(game);
		// Units and the diagonal rule follow each game, so measuring on the map matches the judge.
		_units = game.accessUnits();
		_countExtra = game.accessCountExtra();
		accessMapView().repaint();
	}

	@Override
	public PublicGameModel accessGame() {
		return _game;
	}

	@Override
	protected D20PreferencesModel buildPreferences() {
		return new D20PreferencesModel_PC();
	}

	/**
	 * @return the judge's house rules, or the defaults until the judge's game arrives
	 */
	@Override
	public AdditionalRules getAdditionalRules() {
		// Until the judge's game carries rules, each call returns a fresh default object, so
		// changes made to it are not kept.
		AdditionalRules rules = _game.getAdditionalRules();
		return null == rules ? new AdditionalRules() : rules;
	}

	/**
	 * @return the judge's units
	 */
	@Override
	public String accessUnits() {
		return _units;
	}

	@Override
	public boolean accessCountDiagonalAsExtra() {
		return _countExtra;
	}

	@Override
	protected Console_AbstractOptions buildOptions() {
		return new Console_PCOptions(this);
	}

	/**
	 * Puts the judge's copy of a creature in place of the one held.
	 */
	public void updateCreature(PublicCreatureInPlay creature) {
		// Both lists are searched, and any entry with the creature's UIN is replaced.
		replace(_game.getActives(), creature);
		replace(_game.getPassives(), creature);
		accessMapView().repaint();
	}

	@SuppressWarnings("unchecked")
	private static void replace(ArrayList list, PublicCreatureInPlay creature) {
		// Every matching entry is replaced, not just the first. The list is raw, so entries that
		// are not creatures are passed over.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i) instanceof AbstractCreatureInPlay && ((AbstractCreatureInPlay) list.get(i)).getUIN() == creature.getUIN())
				list.set(i, creature);
	}

	/**
	 * Tells the player whose turn it is.
	 */
	public void processCreatureOnInitiative(AbstractCreatureInPlay creature) {
		displaySystemMessage("Initiative: " + creature.getTemplate().getName());
	}

	public void playMapAnimation(MapAnimation_Abstract animation, int duration) {
		accessMapView().scheduleAnimation(animation, duration);
	}

	@Override
	public CommonDataSyncManager_PC accessCommonDataSyncManager() {
		return _commonDataSync;
	}

	@Override
	public AbstractFeatureBehaviorLibraryService accessFeatureBehaviorLibrary() {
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
	public ScriptLibraryService_PC accessScriptLibrary() {
		return _scriptLibrary;
	}

	/**
	 * Players keep no class-template library.
	 */
	@Override
	public AbstractCreatureClassTemplateLibraryService accessCreatureClassTemplateLibrary() {
		return null;
	}

	private com.ralvavia.temp_extraction.plugin.feature.service.manager.FeatureBehaviorManager_PC _featureManager;

	@Override
	public synchronized com.ralvavia.temp_extraction.plugin.feature.service.manager.FeatureBehaviorManager_PC accessFeatureBehaviorManager() {
		if (null == _featureManager)
			_featureManager = new com.ralvavia.temp_extraction.plugin.feature.service.manager.FeatureBehaviorManager_PC(this);
		return _featureManager;
	}

	public CryptPacket getCryptPacket() {
		// Builds a new packet on each call from the licence file's user name and the logged-on
		// alias.
		return new CryptPacket(getUsernameFromLicenseFile(), accessUsername());
	}
}
