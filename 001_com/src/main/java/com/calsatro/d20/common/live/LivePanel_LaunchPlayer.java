/*
 * Player-side launch panel that builds the logon form, connects to a Judge and hands the
 * connection to a new PC. launchPreInit creates or reuses a transport (a PubNub channel named
 * after the lobby session, or a direct TransportClientImpl) and logs on; launch then pulls the
 * campaign through the Judge stub and passes transport and bridge to the PC, so launchPreInit must
 * succeed first. Channel, transport and bridge are static, so they are shared by every instance
 * and kept between launches. The SRD choice lives in PlayerAddOnOptions, which preInit loads and
 * every chooser change saves on a blocker thread.
 */
package com.calsatro.d20.common.live;

import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.sengent.common.ObjectLibrary;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.common.lf.LabeledPanel;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.common.srd.SRDChooser;
import com.calsatro.d20.common.srd.SRDLocator;
import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.common.transport.pubnub.Channel;
import com.calsatro.d20.common.transport.pubnub.ConnectionFactory;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.options.PlayerAddOnOptions;
import com.calsatro.d20.pc.transport.BridgeFromDM;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.transport.client.TransportClient;
import com.calsatro.transport.client.TransportClientImpl;
import com.calsatro.transport.client.TransportClientPubNub;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

public class LivePanel_LaunchPlayer extends LivePanel_LaunchAbstract<PC> {
	private static final Logger lg = Logger.getLogger(LivePanel_LaunchPlayer.class);
	
	/**
	 * Static so that a later launch into the same session can reuse the existing channel and
	 * transport instead of reconnecting.
	 */
	private static Channel _gameChannel = null;
	private static TransportClient _transport = null;
	private static BridgeFromDM _bridge = null;
	/**
	 * Stays "?" until a direct connection sets it; the window title and the connection error
	 * message both read it.
	 */
	private String _ip = "?";
	private int _port = 0;

	private List<SRDPlugin> _srds;
	private SRDChooser _srdChooser;
	private JComponent _areaAddOn;

	private PlayerAddOnOptions _options;
	
	@Override
	protected String defineType() {
		return "Player";
	}
	
	@Override
	protected void launchPreInit() throws UserVisibleException {				
		if(this.isPubNub()) {
			GameLobbySession gameSession = this.getGameSession();
			// With no session picked from the list, the name typed in the session box is looked up
			// instead.
			if(gameSession == null && !this.boxSession.getText().isEmpty())
			{
				this.setGameSession(this.sessionManager.getByName(this.boxSession.getText()));
				gameSession = this.getGameSession();
			}
			// A new channel, bridge and transport are made only if no channel exists yet, the
			// current transport is not PubNub (say, after a direct launch), or the channel id
			// differs from the session name; e.g. channel "tavern" with session "dungeon" triggers
			// a rebuild.
			if (gameSession != null &&
					(LivePanel_LaunchPlayer._gameChannel == null
					|| !(LivePanel_LaunchPlayer._transport instanceof TransportClientPubNub)
					|| !LivePanel_LaunchPlayer._gameChannel.getChannelId().equals(gameSession.getName()))) {
				String channelId = gameSession.getName();

				lg.debug("Connecting with PubNub channel: " + channelId);

				LivePanel_LaunchPlayer._gameChannel =
						ConnectionFactory.createChannel(channelId, false);

				LivePanel_LaunchPlayer._bridge = new BridgeFromDM();

				LivePanel_LaunchPlayer._transport =
						new TransportClientPubNub(_bridge, _gameChannel, gameSession.getChannelInfo().getServerUuid());
			} else {
				// Reached when no session was found or the current channel already matches; with
				// neither a session nor a channel there is nothing to connect through.
				if (LivePanel_LaunchPlayer._gameChannel == null) {
					throw new UserVisibleException("Unable to establish Channel.");
				}
				gameSession = new GameLobbySession();
			}
		}

		// Direct mode reuses an existing TransportClientImpl and otherwise replaces whatever
		// transport is held, including a PubNub one, with a fresh bridge.
		if(!(_transport instanceof TransportClientImpl) && !isPubNub()) {
			_bridge = new BridgeFromDM();
			_transport = new TransportClientImpl(D20.VERSION, _bridge, DMStubOnPC.class);
			LoggingManager.info(LivePanel_LaunchPlayer.class, "Created transport: "+ _transport);
		}
		
		String username = accessUsername();
		// The LogonID carries only the MD5 of the password bytes in the platform default charset,
		// never the typed password.
		String passHash = ObjectLibrary.md5Data(new String(accessPassword()).getBytes());
		LogonID id = new LogonID(AbstractApp.getUsernameFromLicenseFile(), username, passHash, D20.VERSION);
		try {
			if(this.isPubNub()){

				// In PubNub mode the session channel fixes the route, so no host or port is
				// passed.
				_transport.initiateServerConnection(id, null, 0, 5000L);

				return;

			}else {
				// Stored in fields so the title and the failure message below can show where the
				// connection was tried.
				_ip = accessIP();
				_port = validatePort();

				LoggingManager.info(LivePanel_LaunchPlayer.class, "Connecting to: " + _ip + ":" + _port + " as " + username);

				_transport.initiateServerConnection(id, _ip, _port, 5000L);
				return;
			}


		} catch (UnknownHostException uhe) {
			/*
			 * INFORM USER: Unknown IP/Host
			 */
			stashFocusComponent(getIP());
			throw new UserVisibleException("Please enter a valid IP or domain name");
		} catch (IOException ioe) {
			/*
			 * INFORM USER: Can't connect to remote server
			 */
			LoggingManager.warn(LivePanel_LaunchPlayer.class, "Failed to initiateServerConnection", ioe);
			// In PubNub mode _ip is not updated, so this message shows the last direct address or
			// "?".
			StringBuilder msg = new StringBuilder("A Judge Server was not found at ");
			msg.append(_ip).append(".  Please verify there is a Judge running at that address and their firewall and port forwarding are properly configured.");
			msg.append("\n\nPlease note that a Judge must be running to connect as a Player.  If you wish to host a game or create a Creature you must start a game as the Judge.");
			throw new UserVisibleException(msg.toString());
		} catch (AuthenticationException au) {
			// An authentication failure points the user at the password box and shows the server's
			// own message.
			stashFocusComponent(getPassword());
			throw new UserVisibleException(au.getMessage());
		} catch(Exception e) {
			// Anything else is logged in full and shown as a collapsed message.
			LoggingManager.severe(LivePanel_LaunchPlayer.class, "Unexpected exception", e);
			throw new UserVisibleException(ObjectLibrary.buildCollapsedExceptionMessage(e));
		}
	}

	private void assignCampaign(PC pc) throws UserVisibleException {
		// The cast to DMStubOnPC runs outside the try, so only failures of accessCampaign or
		// consumeCampaign get the Judge-specific message.
		DMStubOnPC stub = (DMStubOnPC) LivePanel_LaunchPlayer._transport.accessStub();
		
		try {
			CampaignDefinition def = stub.accessCampaign();
			pc.consumeCampaign(def);
		}catch(Exception e) {
			throw new UserVisibleException("Failed to accessCampaign from Judge", e);
		}
	}
	
	@Override
	protected void launch(PC pc) throws Exception {
		// The campaign has to arrive before the PC takes over the transport; the HTTP port is
		// checked last.
		assignCampaign(pc);
		pc.initTransport(_transport, _bridge);
		pc.setJettyPort(validateHttpPort());
	}
	
	@Override
	protected LabeledPanel buildContent_LaunchOptions() {
		// An empty area kept in a field so initializeAdditional can put the SRD chooser into it
		// after the form is built.
		_areaAddOn = LAF.Area.clear();
		
		// Parallel to the contents array below: header i labels component i, and each null header
		// sits over a strut or spacer, 14 entries in both.
		JComponent[] headers = buildContent_Tints(new String[]{
				"alias",
				"sessions",
				"password",
				"RPC port",
				null,
				"Reference",
				null,
				"options",
				null,
				null,
				
				"IP address",
				"host port",
				null,
				null,
		}, 20);
		
		JComponent options = buildAdvancedButtonRow();
		
		JComponent[] contents = {
				getUsername(),
				buildContent_Session(),
				getPassword(),
				getHttpPort(),
				LabeledPanel.strut(4),
				_areaAddOn,
				LabeledPanel.strut(4),
				options,
				LabeledPanel.strut(2),
				PanelFactory.newClearPanel(),
				
				getIP(),
				getPort(),
				LabeledPanel.strut(4),
				PanelFactory.newFloatingPanelH(LAF.Button.common(new OpenLaunchFileAction())),
		};
		
		return D20LF.Pnl.labeled(headers, contents, 0);
	}
	
	@Override
	protected void preInit() {
		// Loaded here because initializeAdditional needs both the plugin list and the saved
		// options.
		_srds = SRDLocator.locatePlugins();
		_options = PlayerAddOnOptions.load();
	}
	
	@Override
	protected void initializeAdditional(Properties props) {
		 _srdChooser = new SRDChooser( _srds );
		 _srdChooser.setShowLabel(false);
		 _areaAddOn.add(_srdChooser.buildView());
		 // ofNullable turns a missing saved SRD into an empty selection.
		 _srdChooser.update(Optional.ofNullable(_options.getSRD()));
		 // Each change of the chooser is written straight to the options file.
		 _srdChooser.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				_options.setSRD(_srdChooser.peekSelectedSRD());
				writeOptions();
			}
		 });

		// The chooser was added after the first layout, so the panel is laid out and repainted
		// again.
		JComponent content = accessContent();
		content.validate();
		content.repaint();
	}
	
	private void writeOptions() {
		// The constructor starts the worker thread at once, so creating the object is enough; the
		// save blocks the panel, and a failure is shown as an error dialog, not thrown.
		class WriteOptionsLogic extends BlockerControl {
			
			WriteOptionsLogic() {
				super(WriteOptionsLogic.class, "Please wait...", accessWRP().accessBlockable());
				startThread();
			}
			
			@Override
			protected void work() {
				try {
					_options.save();
				}catch(UserVisibleException uve) {
					D20LF.Dlg.showError(accessContent(), uve);
				}
			}
		}
		new WriteOptionsLogic();
	}
	
	/**
	 * Fills the logon fields from an XML .d20pro launch file.
	 */
	private class OpenLaunchFileAction extends AbstractAction{
		private OpenLaunchFileAction( ) {
			super("Open Launch File...");
		}
		
		private JComponent _anchor;
		@Override
		public void actionPerformed(ActionEvent ae) {
			_anchor = accessContent();
			
			final File file;
			try {
				file = FileChooserFactory.showBasicOpenChooser(_anchor, new FileFilterForExtension("d20pro", "D20PRO Launch File"));
			}catch(UserCancelledException uce) {
				return;
			}
			
			try {
				XMLConfiguration config = new XMLConfiguration(file);
				
				String alias = config.getString("alias");
				String IP = config.getString("IP");
				String password = config.getString("password");
				String port = config.getString("port");
				// http_port is the only key read that may be missing; it goes to populate even
				// when null.
				String httpPort = config.getString("http_port");
				
				LoggingManager.info(OpenLaunchFileAction.class, "alias: "+ alias);
				LoggingManager.info(OpenLaunchFileAction.class, "IP: "+ IP);
				// The password is masked in the log, and a missing one is logged as null.
				LoggingManager.info(OpenLaunchFileAction.class, "password: "+ (null == password ? null : "****"));
				LoggingManager.info(OpenLaunchFileAction.class, "port: "+ port);
				LoggingManager.info(OpenLaunchFileAction.class, "http port: "+ httpPort);
				
				// Checks run in the order alias, IP, password, port; the first missing key is
				// reported and the form is left as it was.
				if(null==alias) {
					D20LF.Dlg.showError(_anchor, "Launch file is missing the alias");
					return;
				}else if(null==IP) {
					D20LF.Dlg.showError(_anchor, "Launch file is missing the IP address");
					return;
				}else if(null==password) {
					D20LF.Dlg.showError(_anchor, "Launch file is missing the password");
					return;
				}else if(null==port) {
					D20LF.Dlg.showError(_anchor, "Launch file is missing the port");
					return;
				}
				
				// Note the argument order: alias, password, IP, port, HTTP port.
				populate(alias, password, IP, port, httpPort);
				
			}catch(Exception e) {
				// Parse and read failures, including a malformed file, end up in one error dialog.
				D20LF.Dlg.showError(_anchor, new UserVisibleException("Unable to open launch file.", e));
			}
		}
		
	}
	
	@Override
	protected int defineFirstAdvancedRow() {
		return 5;
	}

	@Override
	protected boolean showIP() {
		return true;
	}

	@Override
	protected String getLogonPropertiesPath() {
		return "pc/";
	}

	@Override
	protected Class<? extends PC> defineTarget() {
		return PC.class;
	}

	@Override
	protected File getFile_LogonPropertiesFolder() {
		return new File("player");
	}

	@Override
	protected String peekTitleIP() {
		return isPubNub() ? this.boxSession.getText() : _ip +":"+ _port;
	}

	@Override
	protected String peekSRD() throws UserVisibleException {
		// Reads the options again from storage, so it returns the last saved SRD, not the
		// in-memory _options.
		PlayerAddOnOptions options = PlayerAddOnOptions.load();

		return options.getSRD();
	}

	@Override
	protected String peekNature() {
		return "Join a Game";
	}
}
