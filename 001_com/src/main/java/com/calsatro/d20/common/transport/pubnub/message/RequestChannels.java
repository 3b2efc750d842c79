package com.calsatro.d20.common.transport.pubnub.message;

import java.io.Serializable;

/**
 * Published on the root channel to ask every judge online to announce its ChannelInfo.
 */
public final class RequestChannels implements Serializable {
	private static final long serialVersionUID = 1L;

	public RequestChannels() {
	}

	@Override
	public String toString() {
		return "RequestChannels";
	}
}
