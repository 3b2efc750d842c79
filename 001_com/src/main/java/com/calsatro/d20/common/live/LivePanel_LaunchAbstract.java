/*
 * Implements an abstract Swing launcher panel that collects an alias, password, host IP, host
 * port, RPC port, an oversized-interface flag and a choice between direct TCP/IP and lobby
 * sessions, then starts the application. initialize fills the fields from pref/launch.prp under
 * the subclass's folder, and system properties override the stored values. On OK, LaunchAction
 * guards against a second launch, verifies input, saves the properties and calls launchHandler.
 * That starts LaunchTask, which builds the app reflectively, configures it, lets the subclass
 * launch it and closes this window. Lobby mode starts a GameLobbySessionManager in the background,
 * and subclasses must call buildAdvancedButtonRow and buildContent_Session before initialize runs.
 */
package com.calsatro.d20.common.live;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserFactory;
import com.sengent.common.threading.SafeRunnable;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.common.lf.LabeledPanel;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.common.live.lobby.GameLobbySessionManager;
import com.calsatro.d20.common.live.lobby.LivePanel_ManageLobbySessions;
import com.calsatro.d20.common.srd.SRDLocator;
import com.calsatro.d20.dm.transport.PlayerMessenger;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.HorizontalLayout;

/**
 * A is the app type that LaunchTask creates with the no-argument constructor of the class returned
 * by defineTarget.
 */
public abstract class LivePanel_LaunchAbstract<A extends AbstractApp<?>> extends LivePanel_Abstract {

    /**
     * System property names read in initialize; a set property wins over the value stored in
     * launch.prp, and the password can come only from its property because it is never written to
     * the file.
     */
    public static final String AUTO_SELECT_ALIAS_KEY = "d20Pro.alias";
    public static final String AUTO_SELECT_IP_KEY = "d20Pro.IP";
    public static final String AUTO_SELECT_PORT_KEY = "d20Pro.port";
    public static final String AUTO_SELECT_PASSWORD_KEY = "d20Pro.password";
    public static final String AUTO_SELECT_HTTP_PORT = "d20Pro.http_port";

    private static final Logger lg = Logger.getLogger(LivePanel_LaunchAbstract.class);

    private static final String DELIM = "|";
    private static final String LAUNCH_PRP = "launch.prp";

    /**
     * Property keys and fallback values used when launch.prp lacks an entry; the default ports
     * also appear in the port validation messages.
     */
    public static final class Prop {

        public static interface Key {
            String NAME = "name";

            String IP = "ip";

            String PORT = "port";

            String CAMP = "campaign";

            String TOUCH = "touch";

            String HTTP_PORT = "http_port";

            String ENABLE_TCP = "enable_tcp";

            String CHANNEL = "session";
        }

        public static interface Default {
            String NAME = "";

            String IP = "127.0.0.1";

            String PORT = "10101";

            String CAMP = "";

            String SESS = "";

            String TOUCH = Boolean.FALSE.toString();

            String HTTP_PORT = "8090";

            String ENABLE_TCP = "false";

            String CHANNEL = "";
        }
    }

    protected static final class Labels {
        protected static final String NAME = "alias";

        protected static final String PASS = "password";

        protected static final String IP = "IP address";

        protected static final String PORT = "host port";

        protected static final String CAMPAIGN = "campaign";

        protected static final String HTTP_PORT = "RPC port";

        protected static final String TOUCH = "use touch";

        protected static final String OPTIONS = "options";

        protected static final String CHANNELS = "sessions";

        protected static final String CHANNEL = "session";

    }

    protected static final class Tooltips {
        protected static final String NAME = "You will be known to other participants by your alias.";

        protected static final String PASS = "Game/Session password (recommended).  This can be left blank for public games.";

        protected static final String IP = "The internet address to connect too.  Ask the Judge to press the 'What is My IP' button and type that in.";

        protected static final String PORT = "An optional port necessary for certain networks.  The Judge defines the port so ask them for this number.  Usually the port is 10101";

        protected static final String CAMPAIGN = "The active Campaign, which defines the rule-set and resources loaded to the tabletop";

        protected static final String GAME_SESSION = "The hosted games session name - used for lobby and game finding";

        protected static final String CHANNEL = "The hosted games session name - used for lobby and game finding";
    }

    /**
     * Created only in buildContent_Session, so initTCPIPOrSession, initialize and writeProperties
     * all need that method to have run first.
     */
    protected JTextField boxSession;

    protected GameLobbySession _gameSession;

    /**
     * Stays null until an InitializePubnubTask has created it; LaunchTask closes its root channel
     * only when it exists and TCP mode is chosen.
     */
    protected GameLobbySessionManager sessionManager;

    private JButton _buttonLobby;

    /**
     * Only one of each radio pair can be selected because each pair shares a ButtonGroup; they are
     * created in buildAdvancedButtonRow and read by isTouch, isTCPEnabled and isPubNub.
     */
    protected JRadioButton oversizeEnabled;

    protected JRadioButton oversizeDisabled;

    protected JRadioButton tcpEnabled;
    protected JRadioButton sessionEnabled;

    private JTextField _textName;

    private JPasswordField _textPassword;

    /**
     * IP, port and RPC port combos are editable, so their selection can be typed text not in their
     * history list.
     */
    private JComboBox _comboIP;

    private JComboBox _comboPort;

    private JComboBox http_port;

    private String _defaultSessionName;

    /**
     * Returned as this panel's content; initialize calls pressOKQueued on it for automatic logon,
     * which leads to LaunchAction.
     */
    private LivePanelOKCancelConstruct _construct;

    private LabeledPanel _launchOptions;

    /**
     * Builds the fields first, because the subclass's launch options are expected to lay them out,
     * then passes those options into the OK/Cancel construct. The IP and port combos start
     * disabled until initTCPIPOrSession enables them for TCP mode.
     */
    @Override
    protected final JComponent buildContent() {
        this._textName = D20LF.T.field("", 20);
        this._textName.setToolTipText(Tooltips.NAME);

        this._textPassword = new JPasswordField("");
        this._textPassword.setFont(D20LF.F.common(20));
        this._textPassword.setToolTipText(Tooltips.PASS);
        // An echo character of zero makes the password field display the typed characters.
        this._textPassword.setEchoChar((char) 0);

        this._comboIP = D20LF.Spcl.combo();
        this._comboIP.setFont(D20LF.F.common(20));
        this._comboIP.setEditable(true);
        this._comboIP.setToolTipText(Tooltips.IP);
        this._comboIP.setEnabled(false);

        this._comboPort = D20LF.Spcl.combo();
        this._comboPort.setFont(D20LF.F.common(16));
        this._comboPort.setEditable(true);
        this._comboPort.setToolTipText(Tooltips.PORT);
        this._comboPort.setEnabled(false);

        this.http_port = D20LF.Spcl.combo();
        this.http_port.setFont(D20LF.F.common(16));
        this.http_port.setEditable(true);
        this.http_port.setToolTipText("Local port for Remote Procedure Calls. Generally RPC port can be left alone and does not require firewall rules.");

        this._launchOptions = buildContent_LaunchOptions();

        this._construct = buildConstruct();
        return this._construct;
    }

    /**
     * The task's constructor starts its own thread, so no reference is kept.
     */
    private void runInitPubnub() {
        new InitializePubnubTask(this);
    }

    /**
     * The "On" button means direct TCP/IP and "Off" means lobby sessions. Choosing Off starts the
     * lobby manager if none exists, and both buttons then re-run initTCPIPOrSession to swap which
     * inputs are enabled.
     */
    private JComponent initTCPOrSessionSelector() {
        ButtonGroup buttonGroup = new ButtonGroup();
        tcpEnabled = new JRadioButton("On", true);
        tcpEnabled.setForeground(Color.WHITE);
        sessionEnabled = new JRadioButton("Off", false);
        sessionEnabled.setForeground(Color.WHITE);
        sessionEnabled.addActionListener(e -> {
                    if (this.sessionManager == null) {
                        runInitPubnub();
                    }
                    initTCPIPOrSession();
                }
        );
        tcpEnabled.addActionListener(e -> initTCPIPOrSession());
        buttonGroup.add(this.tcpEnabled);
        buttonGroup.add(this.sessionEnabled);

        JComponent buttons = LAF.Area.clear(new HorizontalLayout());
        JLabel label = new JLabel("Direct IP Networking (TCP/IP):  ");
        label.setFont(D20LF.F.common(14));
        label.setForeground(Color.WHITE);
        label.setToolTipText("Click here to switch to using a direct TCP/IP networking solution. You will likely need to configure your router's firewall to match the port you select.");
        buttons.add(label);
        buttons.add(this.tcpEnabled);
        buttons.add(this.sessionEnabled);

        return buttons;
    }

    /**
     * The On/Off pair defaults to Off; the chosen value is passed to doAppInit as the touch flag
     * and saved under the touch key.
     */
    private JComponent initOversizeButtons() {
        ButtonGroup oversizeInterface = new ButtonGroup();
        this.oversizeEnabled = new JRadioButton("On", false);
        this.oversizeEnabled.setForeground(Color.WHITE);
        this.oversizeDisabled = new JRadioButton("Off", true);
        this.oversizeDisabled.setForeground(Color.WHITE);
        oversizeInterface.add(this.oversizeEnabled);
        oversizeInterface.add(this.oversizeDisabled);

        JComponent buttons = LAF.Area.clear(new HorizontalLayout());
        JLabel label = new JLabel("Oversized Interface:  ");
        label.setFont(D20LF.F.common(14));
        label.setForeground(Color.WHITE);
        label.setToolTipText("Enables slightly larger UI elements suitable for touch or large displays. Additionally, we add a corner toggle to the UI panels.");
        buttons.add(label);
        buttons.add(this.oversizeEnabled);
        buttons.add(this.oversizeDisabled);

        return buttons;
    }

    /**
     * In TCP mode the IP and port combos are enabled and the session box and Lobby button
     * disabled; lobby mode reverses all four.
     */
    private void initTCPIPOrSession() {
        if (isTCPEnabled()) {
            this._comboIP.setEnabled(true);
            this._comboPort.setEnabled(true);
            this.boxSession.setEnabled(false);
            this._buttonLobby.setEnabled(false);
        } else {
            this._comboIP.setEnabled(false);
            this._comboPort.setEnabled(false);
            this.boxSession.setEnabled(true);
            this._buttonLobby.setEnabled(true);
        }
    }

    private boolean isTouch() {
        return this.oversizeEnabled.isSelected();
    }

    protected boolean isTCPEnabled() {
        return this.tcpEnabled.isSelected();
    }

    /**
     * True whenever the "Off" radio is selected, so it is always the opposite of isTCPEnabled.
     */
    protected final boolean isPubNub() {
        return !this.tcpEnabled.isSelected();
    }

    protected LivePanelOKCancelConstruct buildConstruct() {
        return new LivePanelOKCancelConstruct(peekNature(), this._launchOptions, new LaunchAction(), new CancelAction());
    }

    protected abstract String peekNature();

    protected final LivePanelOKCancelConstruct peekConstruct() {
        return this._construct;
    }

    private void setVisibleAdvancedLaunchOptions(boolean visible) {

    }

    /**
     * Creates both radio pairs, so it must run before initialize, isTouch, isTCPEnabled and
     * buildContent_Session use them.
     */
    protected final JComponent buildAdvancedButtonRow() {
        JComponent area = LAF.Area.clear(new VerticalFlowLayout(VerticalFlowLayout.TOP, 1, 3, true, false));

        area.add(initOversizeButtons());

        area.add(initTCPOrSessionSelector());

        D20TintPanel tint = new D20TintPanel(191);

        tint.add(area, BorderLayout.CENTER);
        return tint;
    }

    protected abstract int defineFirstAdvancedRow();

    protected final LabeledPanel accessLaunchOptions() {
        return this._launchOptions;
    }

    protected abstract LabeledPanel buildContent_LaunchOptions();

    protected abstract Class<? extends A> defineTarget();

    protected abstract String defineType();

    protected abstract void launchPreInit() throws UserVisibleException;

    protected abstract void launch(A app) throws Exception;

    /**
     * Throws when called on the Swing event thread, so it is called from LaunchTask's logic rather
     * than from the button handler. A null SRD name gives a null plugin; otherwise the named
     * plugin is instantiated from the located plugin list.
     */
    private SRDPlugin resolveSRD() throws UserVisibleException {
        SwingSafe.throwIfEventThread();
        String srd = peekSRD();
        if (null == srd) {
            lg.info("No Reference Plugin specified.");
            return null;
        } else {
            return SRDLocator.instantiate(srd, SRDLocator.locatePlugins());
        }
    }

    protected abstract String peekSRD() throws UserVisibleException;

    protected abstract boolean showIP();

    protected void verifyAdditional() throws VerificationException {

    }

    protected abstract String peekTitleIP();

    /**
     * Set by LaunchAction and cleared by the task on failure; volatile because it is written from
     * the launch task as well. After a successful launch it stays true, since the window is then
     * disposed.
     */
    private volatile boolean _isLaunching = false;

    /**
     * Makes initialize a one-time call; it is set only after the Swing-side setup has been handed
     * to swingSafe.
     */
    private volatile boolean _isInitialized = false;

    /**
     * Lets subclasses re-enable the launch button after they stop a launch themselves.
     */
    protected final void abortLaunch() {
        this._isLaunching = false;
    }

    /**
     * Fills the session box with the name when it holds none.
     */
    protected final void setDefaultSessionName(String name) {
        this._defaultSessionName = name;
        if (this.boxSession.getText().isEmpty())
            this.boxSession.setText(name);
    }

    // OVERRIDE
    protected void launchHandler() {
        doLaunch();
    }

    /**
     * The LaunchTask constructor starts its thread, so creating it is enough to begin.
     */
    protected final void doLaunch() {
        new LaunchTask();
    }

    private class LaunchTask extends AbstractPanelTask {
        private LaunchTask() {
            super(LaunchTask.class);
            startThread();
        }

        /**
         * Runs the launch in a fixed order: subclass pre-init, closing the lobby channel in TCP
         * mode, creating the app, assigning username, hints, title IP and reference plugin, the
         * subclass launch, app init with the touch flag, and then closing this window. A pre-init
         * error only shows a dialog and allows another try.
         */
        protected void logic() {
            LiveFrameWRP wrp = accessWRP();

            final JFrame anchor = (JFrame) SwingUtilities.getWindowAncestor(wrp);
            try {
                launchPreInit();
            } catch (UserVisibleException uve) {
                _isLaunching = false;
                D20LF.Dlg.showError(anchor, uve);
                return;
            }

            try {
                if (isTCPEnabled()) {
                    if (sessionManager != null) {
                        closeLobbyChannel();
                    }
                }


                // Reflection errors from newInstance fall into the Throwable handler below.
                A app = defineTarget().newInstance();

                app.assignUsername(accessUsername());
                app.assignHints(wrp.accessHints());

                app.pokeTitleIP(peekTitleIP());

                // Attach the reference plugin
                try {

                    app.pokeSRD(resolveSRD());
                } catch (UserVisibleException uve) {
                    D20LF.Dlg.showError(anchor, "Failed to access Reference Plugin", uve);
                }

                launch(app);

                updateMessage("Initializing...");

                app.doAppInit(wrp.accessBlockable(), isTouch());

                // The app is running; close the launcher window.
                wrp.assignMarkedForDeath(false);
                wrp.accessSlideshow().kill();
                wrp.disposeWindow();
            } catch (Throwable t) {
                // Re-instating launch button
                _isLaunching = false;

                String msg = "Unexpected fatal exception";

                D20LF.Dlg.showError(anchor, msg, t);
                LoggingManager.fatal(LivePanel_LaunchAbstract.class, msg, t);
                System.exit(-1);
            }
        }
    }

    /**
     * Hook called by writeProperties just before the file is stored, so subclasses can add their
     * own keys.
     */
    protected void writePropertiesAdditional(Properties props) {

    }

    /**
     * Runs after the JavaFX and JxBrowser setup attempts and before any field is filled.
     */
    protected void preInit() {
    }

    @Override
    protected final void initialize() {
        if (_isInitialized) {
            return;
        }

        final Properties props = new Properties();
        FileLibrary.loadProperties(props, getFile_LogonProperties());
        final String alias = System.getProperty(AUTO_SELECT_ALIAS_KEY, props.getProperty(Prop.Key.NAME, Prop.Default.NAME));

        try {
            D20.initJFX();
        } catch (Exception ex) {
            lg.error("Failed to initialize JavaFX: " + ex.getMessage());
        }

        try {
            JxBrowserFactory.initBrowser();
        } catch (Exception e) {
            lg.error("Failed to init JxBrowser: " + e.getMessage());
        }

        preInit();

        SafeRunnable initLogic = new SafeRunnable("LivePanel_LaunchAbstract.initialize") {
            protected void safeRun() {
                _textName.setText(alias);

                if (showIP()) {
                    // Because the combo is editable, a system-property IP not in the history still
                    // becomes the selection.
                    _comboIP.setModel(new DefaultComboBoxModel<>(readProperties_Combo(props, Prop.Key.IP, Prop.Default.IP)));
                    String IP = System.getProperty(AUTO_SELECT_IP_KEY);
                    if (null != IP)
                        _comboIP.setSelectedItem(IP);
                }

                _comboPort.setModel(new DefaultComboBoxModel<>(readProperties_Combo(props, Prop.Key.PORT, Prop.Default.PORT)));

                String port = System.getProperty(AUTO_SELECT_PORT_KEY);
                if (null != port)
                    _comboPort.setSelectedItem(port);

                http_port.setModel(new DefaultComboBoxModel<>(readProperties_Combo(props, Prop.Key.HTTP_PORT, Prop.Default.HTTP_PORT)));
                // This local variable shadows the field, so the field is reached through the
                // qualified this.
                String http_port = System.getProperty(AUTO_SELECT_HTTP_PORT);
                if (null != http_port)
                    LivePanel_LaunchAbstract.this.http_port.setSelectedItem(http_port);

                // Boolean.parseBoolean treats anything but "true" (any case) as false, so a
                // missing or garbled value gives the default.
                boolean touch = Boolean.parseBoolean(props.getProperty(Prop.Key.TOUCH, Prop.Default.TOUCH));
                oversizeEnabled.setSelected(touch);
                oversizeDisabled.setSelected(!touch);

                boolean tcp = Boolean.parseBoolean(props.getProperty(Prop.Key.ENABLE_TCP, Prop.Default.ENABLE_TCP));
                // Setting a radio button programmatically fires no ActionEvent, so the listeners
                // from initTCPOrSessionSelector do not run here. That is why the lobby start and
                // the field toggling are called explicitly below.
                tcpEnabled.setSelected(tcp);
                sessionEnabled.setSelected(!tcp);

                // The lobby manager is started only when the saved mode is lobby sessions.
                if (!tcp)
                    runInitPubnub();

                initTCPIPOrSession();

                // Only the box text is restored; _gameSession is not looked up here.
                boxSession.setText(props.getProperty(Prop.Key.CHANNEL, Prop.Default.CHANNEL));

                String password = System.getProperty(AUTO_SELECT_PASSWORD_KEY);
                if (null != password) {
                    _textPassword.setText(password);
                }

                initializeAdditional(props);

                // Automatic logon goes through the same LaunchAction path as a user click,
                // including verification and saving.
                if (LivePanel_Splash.isAutoLogon()) {
                    _construct.pressOKQueued();
                } else {
                    stashFocusComponent(_textName);
                }

                postInitialize();
            }
        };

        D20LF.swingSafe(initLogic, true);

        this._isInitialized = true;
    }

    /**
     * Shows "Connecting to lobby..." over the window's blockable area at once, because the delay
     * is 0, while the manager is created and initialized on the task's thread; the constructor
     * starts that thread itself.
     */
    private class InitializePubnubTask extends BlockerControl {

        private final LivePanel_Abstract _panel;

        private InitializePubnubTask(LivePanel_Abstract panel) {
            super(InitializePubnubTask.class.getName(), "Connecting to lobby...", panel.accessWRP().accessBlockable(), false);

            this._panel = panel;
            setBlockDelay(0);
            this.startThread();
        }

        @Override
        protected void work() {
            // Several tasks may be started, from initialize, buildContent_Session and the Off
            // button, so each re-checks and one that finds a manager already there does nothing.
            if (sessionManager == null) {
                sessionManager = new GameLobbySessionManager(false);
                sessionManager.initialize();
            }
        }
    }

    private void closeLobbyChannel() {
        this.sessionManager.closeRootChannel();
    }

    protected void initializeAdditional(Properties props) {

    }

    protected void postInitialize() {
    }

    /**
     * Trimmed, so an alias of only spaces counts as empty in verifyInput.
     */
    public final String accessUsername() {
        return this._textName.getText().trim();
    }

    public final JTextField getUsername() {
        return this._textName;
    }

    public char[] accessPassword() {
        return this._textPassword.getPassword();
    }

    public final JPasswordField getPassword() {
        return this._textPassword;
    }

    /**
     * @return may be blank
     */
    public String accessIP() {
        Object selected = this._comboIP.getSelectedItem();
        if (null == selected)
            return "";

        return selected.toString().trim();
    }

    public final JComboBox getIP() {
        return this._comboIP;
    }

    public final JComboBox getPort() {
        return this._comboPort;
    }

    public final JComboBox getHttpPort() {
        return this.http_port;
    }

    public GameLobbySession getGameSession() {
        return this._gameSession;
    }

    /**
     * A null session clears the stored session but leaves the box text as it was; a non-null one
     * also shows its name.
     */
    public void setGameSession(GameLobbySession gameSession) {
        if (gameSession != null) {
            this.boxSession.setText(gameSession.getName());
        }
        this._gameSession = gameSession;
    }

    /**
     * The session box is read-only; clicks on it and the Lobby button share one action that opens
     * the lobby manager. In lobby mode it also starts the lobby task and looks up a session named
     * by the box's current text, so tcpEnabled must already exist.
     */
    protected JComponent buildContent_Session() {
        this.boxSession = LAF.Text.field();
        this.boxSession.setFont(D20LF.F.common(16));
        this.boxSession.setToolTipText(Tooltips.GAME_SESSION);
        this.boxSession.setEditable(false);
        Action manageLobbySessionAction = new AbstractAction("Lobby") {
            public void actionPerformed(ActionEvent ae) {
                manageLobbySessions();
            }
        };
        new ButtonMimicAdapter(this.boxSession, manageLobbySessionAction);

        if (isPubNub()){
            runInitPubnub();
            setGameSession(sessionManager.getByName(boxSession.getText()));

        }


        JComponent area = LAF.Area.clear(new BorderLayout(2, 0));
        area.add(this.boxSession, BorderLayout.CENTER);
        this._buttonLobby = LAF.Button.common(manageLobbySessionAction);
        area.add(this._buttonLobby, BorderLayout.EAST);

        return area;
    }

    /**
     * Replaces the window's current panel with the lobby manager, passing this panel and the alias
     * field to it.
     */
    protected void manageLobbySessions() {
        final LivePanel_ManageLobbySessions panelLobbySessions = new LivePanel_ManageLobbySessions(this, this._textName);

        accessWRP().assignPanel(panelLobbySessions);
    }

    protected abstract String getLogonPropertiesPath();

    /**
     * Its tooltip reads "Launch " plus defineType(), for example "Launch Judge" when the subclass
     * returns "Judge".
     */
    private class LaunchAction extends AbstractAction {
        private LaunchAction() {
            this.putValue("ShortDescription", "Launch " + defineType());
        }

        /**
         * The flag rejects a second press while a launch is running. Properties are saved only
         * after verification passes and before launching, so they are kept even when the launch
         * later fails.
         */
        public void actionPerformed(ActionEvent ae) {
            if (_isLaunching) {
                LoggingManager.debug(LaunchAction.class, "Ignoring simultaneous attempt to launch.", new Exception("Stack!"));
                return;
            } else {
                _isLaunching = true;
            }

            try {
                verifyInput();

                writeProperties();

                launchHandler();
            } catch (VerificationException ve) {
                _isLaunching = false;

                D20LF.Dlg.showError(accessContent(), ve);
            }
        }

        /**
         * Checks, in order, a non-empty alias, allowed alias characters, host port, RPC port, the
         * IP when shown, and subclass checks. The first failure throws, and most checks also focus
         * the offending field.
         */
        private void verifyInput() throws VerificationException {
            String username = accessUsername();
            if (username.length() == 0) {
                _textName.requestFocus();
                throw new VerificationException("Please enter your alias.");
            }

            if (!PlayerMessenger.allowedParticipantName(username)) {
                _textName.requestFocus();
                throw new VerificationException(PlayerMessenger.formatErrorMessage_ParticipantNameWithInvalidCharacters(username));
            }

            validatePort();

            validateHttpPort();

            if (showIP()) {
                String ip = accessIP();
                if (ip.length() == 0) {
                    _comboIP.requestFocus();
                    throw new VerificationException("Enter the IP adress for the Host.");
                }
            }

            verifyAdditional();
        }

        /**
         * Stores every field except the password; each combo is saved with its current value first
         * and then its history. Any failure is logged as a warning and does not stop the launch.
         */
        private void writeProperties() {
            try {
                Properties props = new Properties();

                // NAME
                props.setProperty(Prop.Key.NAME, accessUsername());

                // IP
                props.setProperty(Prop.Key.IP, writeProperties_Combo(accessIP(), _comboIP.getModel()));

                // PORT
                props.setProperty(Prop.Key.PORT, writeProperties_Combo(accessPortString(), _comboPort.getModel()));

                // SESS
                props.setProperty(Prop.Key.CHANNEL, boxSession.getText());

                // TOUCH
                props.setProperty(Prop.Key.TOUCH, Boolean.toString(isTouch()));

                // ENABLE TCP
                props.setProperty(Prop.Key.ENABLE_TCP, Boolean.toString(isTCPEnabled()));

                // HTTP PORT
                props.setProperty(Prop.Key.HTTP_PORT, writeProperties_Combo(accessHttpPortString(), http_port.getModel()));

                writePropertiesAdditional(props);

                // WRITE
                FileLibrary.storeProperties(props, getFile_LogonProperties(), defineType() + " connection properties");
            } catch (Exception e) {
                LoggingManager.warn(LaunchAction.class, "Failed to write properties", e);
            }
        }
    }

    /**
     * The same path is used for reading in initialize and writing in writeProperties: the subclass
     * folder plus pref/launch.prp.
     */
    private File getFile_LogonProperties() {
        return new File(getFile_LogonPropertiesFolder(), "pref/" + LAUNCH_PRP);
    }

    protected abstract File getFile_LogonPropertiesFolder();

    /**
     * Reads the combo's selection, including typed text, trimmed; used by validatePort and
     * writeProperties.
     */
    public final String accessPortString() {
        return this._comboPort.getSelectedItem().toString().trim();
    }

    public final String accessHttpPortString() {
        return this.http_port.getSelectedItem().toString().trim();
    }

    /**
     * Empty text focuses the combo and fails, text such as "abc" fails to parse, and "70000" fails
     * the upper bound. Text such as "10101" returns 10101.
     */
    protected final int validatePort() throws VerificationException {
        String portStr = accessPortString();
        if (portStr.length() == 0) {
            this._comboPort.requestFocus();
            throw new VerificationException("Enter a port.  The default value is " + Prop.Default.PORT + ".");
        }

        int port = -1;
        try {
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException nfe) {
            throw new VerificationException("Invalid port.  Try the default value " + Prop.Default.PORT + ".", nfe);
        }
        if (port > 65535)
            throw new VerificationException("Invalid port.  Cannot specify a port larger than 65535.  Try the default value " + Prop.Default.PORT + ".");

        return port;
    }

    /**
     * Applies the same three checks as validatePort to the RPC port, naming 8090 as the default in
     * its messages.
     */
    protected final int validateHttpPort() throws VerificationException {
        String portStr = accessHttpPortString();
        if (portStr.length() == 0) {
            this.http_port.requestFocus();
            throw new VerificationException("Enter a port.  The default value is " + Prop.Default.HTTP_PORT + ".");
        }

        int port = -1;
        try {
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException nfe) {
            throw new VerificationException("Invalid port.  Try the default value " + Prop.Default.HTTP_PORT + ".", nfe);
        }
        if (port > 65535)
            throw new VerificationException("Invalid port.  Cannot specify a port larger than 65535.  Try the default value " + Prop.Default.HTTP_PORT + ".");

        return port;
    }

    private String[] readProperties_Combo(final Properties props, final String key, final String defaultValue) {
        Set<String> items = new LinkedHashSet<>();
        StringTokenizer sToke = new StringTokenizer(props.getProperty(key, defaultValue), DELIM);
        while (sToke.hasMoreTokens())
            items.add(sToke.nextToken());

        return items.toArray(new String[items.size()]);
    }

    protected final String writeProperties_Combo(String header, ComboBoxModel model) {
        StringBuffer buf = new StringBuffer(header);

        final int numEntries = Math.min(model.getSize(), 10);
        for (int i = 0; i < numEntries; i++) {
            String element = model.getElementAt(i).toString();
            buf.append(DELIM);
            buf.append(element);
        }

        return buf.toString();
    }

    /**
     * Sets all five inputs directly, bypassing the stored properties; the combos are editable, so
     * any string is accepted as the selection.
     */
    protected void populate(String alias, String password, String IP, String port, String httpPort) {
        this._textName.setText(alias);
        this._textPassword.setText(password);
        this._comboIP.setSelectedItem(IP);
        this._comboPort.setSelectedItem(port);
        this.http_port.setSelectedItem(httpPort);
    }

}
