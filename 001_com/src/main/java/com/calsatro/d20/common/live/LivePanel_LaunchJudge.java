/*
 * Launch panel for hosting a game as GM. It holds the active campaign, shows it in a read-only
 * field that opens campaign management, and enables OK only once a campaign exists. On launch, if
 * LivePanel_BetaBackup applies, that panel takes over and later calls resumePostBetaBackup to
 * launch or abort; otherwise launching starts at once. launch configures the DM app: the
 * player-connection block, the PubNub channel and lobby session, the password, the ports, the
 * campaign with its resource files, and the title address. postInitialize loads the saved active
 * campaign and, the first time none is found, shows a transition leading to campaign management.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.LabeledPanel;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.options.CampaignOptions;
import com.calsatro.d20.dm.options.WhatIsMyIPAddressWRP;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.MinPause;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public final class LivePanel_LaunchJudge extends LivePanel_LaunchAbstract<DM> {
	private static final Logger lg = Logger.getLogger( LivePanel_LaunchJudge.class );

	private JTextField _textCampaigns;
	/**
	 * Fixed at construction; when true, launch blocks player connections on the DM app.
	 */
	private final boolean _preventPlayerConnections;

	private CampaignBootstrap_DM _activeCampaign;

    private boolean _hasOpenedLobby = false;

    LivePanel_LaunchJudge(boolean preventPlayerConnections) {
		_preventPlayerConnections = preventPlayerConnections;
		_activeCampaign = null;
	}

	/**
	 * The campaign must be non-null and the content must be built, since both _activeCampaign and
	 * _textCampaigns are dereferenced; choosing a campaign enables OK.
	 */
	public void pokeActiveCampaign(CampaignBootstrap_DM campaign) {
		_activeCampaign = campaign;
		_textCampaigns.setText(_activeCampaign.accessCampaignName());
		
		peekConstruct().setEnabledOK(true);
	}

	CampaignBootstrap_DM peekActiveCampaign() {
		return _activeCampaign;
	}
	
	@Override
	protected String defineType() {
		return "GM";
	}
	
	@Override
	protected LivePanelOKCancelConstruct buildConstruct() {
		// OK starts disabled and is enabled only by postInitialize or pokeActiveCampaign once a
		// campaign is present.
		LivePanelOKCancelConstruct construct = super.buildConstruct();
		construct.setEnabledOK(false);
		return construct;
	}

	@Override
	protected void launchHandler() {
		if(LivePanel_BetaBackup.isApplicable(_activeCampaign)) {
			LiveFrameWRP wrp = accessWRP();
			wrp.assignPanel(new LivePanel_BetaBackup(this));
		}else
			doLaunch();
	}

	@Override
	protected void launchPreInit() throws UserVisibleException {
		// no-op
	}

	/**
	 * Puts this panel back into the frame first, so launching or aborting proceeds from this
	 * panel.
	 */
	void resumePostBetaBackup(boolean launch) {
		LiveFrameWRP wrp = accessWRP();
		wrp.assignPanel(this);
		
		if(launch)
			doLaunch();
		else
			abortLaunch();
	}

	@Override
	protected void launch(DM app) throws Exception {
		DM dm = app;
		
		if(_preventPlayerConnections)
			dm.preventPlayerConnections();

		if (isPubNub()) {
			dm.setChannel(this.boxSession.getText());
			// Reuses a lobby session already set; otherwise it creates one named after the session
			// box and owned by the username.
			if (null == this._gameSession) {
				this._gameSession = new GameLobbySession();
				this._gameSession.setName(this.boxSession.getText());
				this._gameSession.setOwner(this.getUsername().getText());
			}
			dm.setGameSession(this._gameSession);
		}
		
		dm.accessAuthenticator().setSessionPassword(new String(this.accessPassword()));
		int port = this.validatePort();
		dm.assignServerPort(port);
		// Dereferences the active campaign; OK is enabled only once one is set.
		CreateCampaignWRP.createMissingResFiles(this._activeCampaign.getRoot());
		dm.assignCampaign(this._activeCampaign);

		if (isPubNub()) {
			dm.pokeTitleIP(this.boxSession.getText());
		} else {
			// Outside PubNub mode the title shows the resolved address and the port, for example
			// "<ip>:7777" for port 7777.
			dm.pokeTitleIP(resolveIP() + ":" + port);
		}
		
		dm.setJettyPort(validateHttpPort());
	}

	private String resolveIP() {
		// Fallback chain: "offline" in offline mode, else the public IP if available, else the
		// local IP, else the literal "?IP?".
		if (D20.isOfflineMode())
			return "offline";

		BlockerView blocker = accessWRP().accessBlockable();
		
		String publicIP = WhatIsMyIPAddressWRP.resolvePublicIP(blocker);
		String ip;
		if (WhatIsMyIPAddressWRP.isAvailable(publicIP))
			ip = publicIP;
		else {
			String localIP = WhatIsMyIPAddressWRP.resolveLocalIP(blocker);
			if (WhatIsMyIPAddressWRP.isAvailable(localIP))
				ip = localIP;
			else
				ip = "?IP?";
		}

		return ip;
	}

	@Override
	protected LabeledPanel buildContent_LaunchOptions() {
		// Headers pair with contents by position. The two null headers give struts that line up
		// with the strut rows around the options row.
		JComponent[] headers = LivePanel_Abstract.buildContent_Tints(new String[] { "alias", "campaign", "session",
				"password", "RPC port", null, "options", null, "host port" },
				FF);
		JComponent options = buildAdvancedButtonRow();
		JComponent[] contents = new JComponent[] { this.getUsername(), buildContent_Campaign(),
				buildContent_Session(), this.getPassword(), this.getHttpPort(),
				LabeledPanel.strut(4), options, LabeledPanel.strut(4), this.getPort() };
		return D20LF.Pnl.labeled(headers, contents, 0);
	}

	private void manageCampaigns() {
		LiveFrameWRP wrp = accessWRP();
		wrp.assignPanel(new LivePanel_ManageCampaigns(this));
	}
	
	private JComponent buildContent_Campaign() {
		this._textCampaigns = LAF.Text.field();
		this._textCampaigns.setFont(D20LF.F.common(16.0F));
		this._textCampaigns.setToolTipText("The active Campaign, which defines the rule-set and resources loaded to the tabletop");
		this._textCampaigns.setEditable(false);
		this._textCampaigns.setCursor(new Cursor(Cursor.HAND_CURSOR));

		Action manageCampaignsAction = new AbstractAction("Manage...") {

			@Override
			public void actionPerformed(ActionEvent e) {
				manageCampaigns();
			}
		};
		// Wires the read-only field to the same action as the Manage button; the hand cursor marks
		// the field as clickable.
		new ButtonMimicAdapter(this._textCampaigns, manageCampaignsAction);

		JComponent area = LAF.Area.clear(new BorderLayout(2, 0));
		area.add(this._textCampaigns, BorderLayout.CENTER);
		area.add(LAF.Button.common(manageCampaignsAction), BorderLayout.EAST);
		return area;
	}

	@Override
	protected int defineFirstAdvancedRow() {
		return 4;
	}
	
	/**
	 * Lets the no-campaign transition appear only once per panel instance; later passes with no
	 * campaign just leave OK disabled.
	 */
	private boolean _virgin = true;
	
	@Override
	protected void postInitialize() {
		this._activeCampaign = LivePanel_ManageCampaigns.loadActiveCampaign();
		// The transition's fallback is this panel; its task posts a prompt on the blocking view
		// and then opens campaign management.
		if(null == this._activeCampaign && _virgin) {
			class LiveTask_NoActiveCampaign implements LivePanel_Transition.Task {

				@Override
				public LivePanel_Abstract defineFallback(LiveFrameWRP wrp) {
					return LivePanel_LaunchJudge.this;
				}

				@Override
				public void performTask(LiveFrameWRP wrp) throws UserVisibleException {
					MinPause paws = MinPause.shortSentence();
					wrp.accessBlockable().updateMessage("Please activate a Campaign...");
					paws.conclude();
					manageCampaigns();
				}
			}
			accessWRP().assignPanel(new LivePanel_Transition(new LiveTask_NoActiveCampaign()));
			_virgin = false;
		}
		boolean hasValidActiveCampaign = null != this._activeCampaign;
		peekConstruct().setEnabledOK(hasValidActiveCampaign);
		this._textCampaigns.setText(hasValidActiveCampaign ? this._activeCampaign.accessCampaignName() : "<click here>");
		
		// Username and field text are lowercased and joined by a hyphen. For example, "Host" and
		// "Keep" give "host-keep"; with no campaign this becomes "host-<click here>".
		String defaultSession = this.getUsername().getText().toLowerCase() + "-" + this._textCampaigns.getText().toLowerCase();
		super.setDefaultSessionName(defaultSession);
	}


	@Override
	protected boolean showIP() {
		return false;
	}

	@Override
	protected String getLogonPropertiesPath() {
		return "dm/";
	}

	@Override
	protected Class<? extends DM> defineTarget() {
		return DM.class;
	}

	@Override
	protected File getFile_LogonPropertiesFolder() {
		// A relative path, so it resolves against the process working directory.
		return new File("judge");
	}

	@Override
	protected String peekTitleIP() {
		return "?";
	}

	@Override
	protected String peekSRD() throws UserVisibleException {
		// Reloads the options of the current active campaign on every call, so the SRD follows
		// whichever campaign is active.
		CampaignOptions options = CampaignOptions.load(_activeCampaign);
		return options.getSRD();
	}

	@Override
	protected String peekNature() {
		return "Host a Game";
	}

	@Override
	protected void verifyAdditional() throws VerificationException {
		// Only in PubNub mode: an empty or null session name fails verification and moves focus to
		// the session box.
		if( isPubNub() ) {
			String channelId = this.boxSession.getText();
			if (channelId == null || channelId.isEmpty()) {
				this.boxSession.requestFocus();
				throw new VerificationException("Enter the session name for the Game.");
			}
		}
	}

}
