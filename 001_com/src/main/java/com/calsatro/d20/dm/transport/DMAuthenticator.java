/*
 * Accepts a logon only when the MD5 hash of the current session password, computed here, equals
 * the hash the player sent. The password can be replaced between logons.
 */
package com.calsatro.d20.dm.transport;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.transport.exceptions.AuthenticationException;
import com.calsatro.transport.server.Authenticator;
import com.sengent.common.ObjectLibrary;

/**
 * Checks that a joining player knows the judge's session password.
 */
public final class DMAuthenticator implements Authenticator {
	private volatile String _sessionPassword = "";

	public void setSessionPassword(String password) {
		_sessionPassword = password;
	}

	@Override
	public void authenticate(LogonID id) throws AuthenticationException {
		// getBytes uses the platform's default charset, so the player's hash has to come from the
		// same bytes.
		if (!ObjectLibrary.md5Data(_sessionPassword.getBytes()).equals(id.getPassHash()))
			throw new AuthenticationException("Incorrect password for " + id.getUsername() + ".  Please ask the Judge for the session password.");
	}
}
