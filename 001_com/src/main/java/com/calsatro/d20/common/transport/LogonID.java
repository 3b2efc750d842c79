package com.calsatro.d20.common.transport;

import java.io.Serializable;

/** Who a player says they are when logging on to a judge: licence user, alias, password hash and program version. */
public final class LogonID implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _licenseUser;
	private final String _username;
	private final String _passHash;
	private final String _version;

	public LogonID(String licenseUser, String username, String passHash, String version) {
		_licenseUser = licenseUser;
		_username = username;
		_passHash = passHash;
		_version = version;
	}

	public String getLicenseUser() {
		return _licenseUser;
	}

	public String getUsername() {
		return _username;
	}

	public String getPassHash() {
		return _passHash;
	}

	public String getVersion() {
		return _version;
	}

	@Override
	public String toString() {
		return _username + " (" + _licenseUser + ", version " + _version + ")";
	}
}
