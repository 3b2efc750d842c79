/*
 * Holds one lobby listing as a plain bean that Jackson fills through its setters, ignoring any
 * field of the reply it has no property for. The online flag starts false, and the channel details
 * stay absent until something sets them. Two listings are equal when both id and name match,
 * whatever their owner, date, flag or channel.
 */
package com.calsatro.d20.common.live.lobby;

import com.calsatro.d20.common.transport.pubnub.ChannelInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.Objects;

/**
 * A hosted game as the lobby server lists it. Whether its judge is online comes from the root
 * channel, not from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameLobbySession {
	private Long _id;
	private String _name;
	private String _owner;
	private Date _createdAt;
	/**
	 * Starts false, so a fresh listing shows "-" in the Online column until it is set true.
	 */
	private boolean _dmConnected = false;
	private ChannelInfo _channelInfo;

	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}

	public Date getCreatedAt() {
		return _createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		_createdAt = createdAt;
	}

	public boolean isDmConnected() {
		return _dmConnected;
	}

	public void setDmConnected(boolean dmConnected) {
		_dmConnected = dmConnected;
	}

	/**
	 * The Online column's cell.
	 */
	@JsonIgnore
	public String isDmConnectedIcn() {
		return _dmConnected ? "Online" : "-";
	}

	@JsonIgnore
	public ChannelInfo getChannelInfo() {
		return _channelInfo;
	}

	public void setChannelInfo(ChannelInfo channelInfo) {
		_channelInfo = channelInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GameLobbySession))
			return false;
		GameLobbySession other = (GameLobbySession) o;
		// Owner, date, online flag and channel play no part here, so hashCode hashes the same two
		// fields to stay consistent with this.
		return Objects.equals(_id, other._id) && Objects.equals(_name, other._name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_id, _name);
	}

	@Override
	public String toString() {
		return _name + " (" + _owner + ")";
	}
}
