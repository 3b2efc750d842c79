package com.calsatro.d20.dm.options;

import com.calsatro.d20.laf.BlockerView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Finds the address players can reach the judge on, from this machine's own interfaces.
 */
public final class WhatIsMyIPAddressWRP {
	private static final Logger lg = Logger.getLogger(WhatIsMyIPAddressWRP.class);

	private WhatIsMyIPAddressWRP() {
	}

	/**
	 * Finding the address the internet sees needs an outside lookup service, which the program
	 * has none of.
	 *
	 * @return null: the public address is unavailable
	 */
	public static String resolvePublicIP(BlockerView blocker) {
		blocker.updateMessage("Resolving public IP address...");
		lg.info("The public IP address is unavailable: it needs an outside lookup service");
		return null;
	}

	/**
	 * @return this machine's address on its local network, or null
	 */
	public static String resolveLocalIP(BlockerView blocker) {
		blocker.updateMessage("Resolving local IP address...");
		return findLocalAddress();
	}

	public static boolean isAvailable(String ip) {
		return null != ip && !ip.isEmpty();
	}

	private static String findLocalAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLinkLocalAddress())
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			lg.warn("Failed to list network interfaces", e);
		}
		return null;
	}
}
