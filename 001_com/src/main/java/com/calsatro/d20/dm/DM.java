package com.calsatro.d20.dm;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.dm.transport.DMAuthenticator;

/**
 * The judge's program: hosts the game that players join.
 */
public class DM extends AbstractApp<DM> {
	private final DMAuthenticator _authenticator = new DMAuthenticator();

	private boolean _preventPlayerConnections = false;
	private String _channel;
	private GameLobbySession _gameSession;
	private int _serverPort;
	private CampaignBootstrap_DM _campaign;

	public DM() {
	}

	@Override
	public String accessRole() {
		return "judge";
	}

	@Override
	protected String defineTitle() {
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

	public void assignCampaign(CampaignBootstrap_DM campaign) {
		_campaign = campaign;
	}

	public CampaignBootstrap_DM accessCampaign() {
		return _campaign;
	}
}
