package com.calsatro.transport.server;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.transport.exceptions.AuthenticationException;

/** Decides whether a player may log on; throws with the reason shown to the player if not. */
public interface Authenticator {
	void authenticate(LogonID id) throws AuthenticationException;
}
