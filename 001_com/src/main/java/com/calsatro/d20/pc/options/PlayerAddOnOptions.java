/*
 * Holds the player's add-on settings as properties read from and written to one fixed path under
 * the working directory. Instances come only from load(), and setSRD changes only memory until
 * save() writes the file.
 */
package com.calsatro.d20.pc.options;

import com.sengent.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The player's add-on choices, kept in the player's pref folder.
 */
public final class PlayerAddOnOptions {
	private static final File FILE = new File("player/pref/addon.prp");
	private static final String SRD = "srd";

	private final Properties _props = new Properties();

	private PlayerAddOnOptions() {
	}

	public static PlayerAddOnOptions load() {
		PlayerAddOnOptions options = new PlayerAddOnOptions();
		FileLibrary.loadProperties(options._props, FILE);
		return options;
	}

	/**
	 * @return the reference plugin's name, or null for none
	 */
	public String getSRD() {
		return _props.getProperty(SRD);
	}

	public void setSRD(String srd) {
		// A null value removes the key instead, because Properties rejects null values; getSRD
		// then returns null, and still does after a save and reload.
		if (null == srd)
			_props.remove(SRD);
		else
			_props.setProperty(SRD, srd);
	}

	public void save() throws UserVisibleException {
		try {
			FileLibrary.storeProperties(_props, FILE, "Player add-on options");
		} catch (IOException e) {
			throw new UserVisibleException("Failed to save the player's options", e);
		}
	}
}
