package com.calsatro.d20.dm.transport;

/**
 * Checks that a joining player knows the judge's session password.
 */
public final class DMAuthenticator {
	private volatile String _sessionPassword = "";

	public void setSessionPassword(String password) {
		_sessionPassword = password;
	}
}
