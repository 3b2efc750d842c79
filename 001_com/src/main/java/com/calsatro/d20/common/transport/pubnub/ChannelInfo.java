package com.calsatro.d20.common.transport.pubnub;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a judge announces on the root channel: the id of the game channel it serves and the id of
 * the judge's process on the relay (players address the judge by it).
 */
public final class ChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _channelId;
	private final String _serverUuid;

	public ChannelInfo(String channelId, String serverUuid) {
		_channelId = channelId;
		_serverUuid = serverUuid;
	}

	public String getChannelId() {
		return _channelId;
	}

	public String getServerUuid() {
		return _serverUuid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ChannelInfo))
			return false;
		ChannelInfo other = (ChannelInfo) o;
		return Objects.equals(_channelId, other._channelId) && Objects.equals(_serverUuid, other._serverUuid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_channelId, _serverUuid);
	}

	@Override
	public String toString() {
		return "ChannelInfo[" + _channelId + ", " + _serverUuid + "]";
	}
}
