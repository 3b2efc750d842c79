package com.calsatro.util;

import java.io.Serializable;

/**
 * Who a player is, as the judge asks for it: the licence holder and the alias in play.
 */
public final class CryptPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _licenseUser;
	private final String _username;

	public CryptPacket(String licenseUser, String username) {
		_licenseUser = licenseUser;
		_username = username;
	}

	public String getLicenseUser() {
		return _licenseUser;
	}

	public String getUsername() {
		return _username;
	}
}
