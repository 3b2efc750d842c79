package com.calsatro.d20.common;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.gamelog.GameLog;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapConsoleView;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.mainmenu.MainMenu;
import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.AbstractCommonDataSyncManager;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.AbstractCreatureClassTemplateLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.AbstractFeatureBehaviorLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.AbstractScriptLibraryService;
import com.sengent.common.FileLibrary;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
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

	private static CreatureClassBinder _binderClasses;

	private String _username;
	private Rectangle _hints;
	private String _titleIP = "?";
	private SRDPlugin _srd;
	private int _jettyPort;
	private boolean _touch;

	private final GameLog _gameLog = new GameLog();
	private JFrame _frame;
	private BlockerView _appBlocker;
	private TabletopAndGumpView _tabletop;
	private MainMenu _menu;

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

	public final void setJettyPort(int port) {
		_jettyPort = port;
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

	public abstract MapConsoleView<?> accessMapConsoleView();

	public abstract GenericInitModel accessGame();

	/**
	 * The library data the judge shares with players.
	 */
	public abstract AbstractCommonDataSyncManager accessCommonDataSyncManager();

	public abstract AbstractFeatureBehaviorLibraryService accessFeatureBehaviorLibrary();

	public abstract CommonRulesLibrary<?> accessFeatureTriggerLibrary();

	public abstract CommonRulesLibrary<?> accessPoolLibrary();

	public abstract AbstractScriptLibraryService accessScriptLibrary();

	public abstract AbstractCreatureClassTemplateLibraryService accessCreatureClassTemplateLibrary();

	/**
	 * The creature classes, one binder for the process: its constructor resets the state all
	 * binders share.
	 */
	public final CreatureClassBinder accessBinder_CreatureClass() {
		synchronized (AbstractApp.class) {
			if (null == _binderClasses)
				_binderClasses = new CreatureClassBinder();
			return _binderClasses;
		}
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
		_tabletop = new TabletopAndGumpView(accessMapView());
		_menu = new MainMenu(_tabletop);
		JPanel root = new JPanel(new BorderLayout());
		root.add(_tabletop, BorderLayout.CENTER);
		root.add(buildSideContent(), BorderLayout.EAST);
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
