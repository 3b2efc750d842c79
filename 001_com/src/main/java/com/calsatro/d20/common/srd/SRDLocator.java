/*
 * Loads the reference plugins with ServiceLoader, and finds one by name in a given list.
 */
package com.calsatro.d20.common.srd;

import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the reference plugins on the class path.
 */
public final class SRDLocator {
	private SRDLocator() {
	}

	public static List<SRDPlugin> locatePlugins() {
		List<SRDPlugin> plugins = new ArrayList<>();
		// Each call makes a new loader and a new list in the loader's order, so each call makes
		// new plugin instances.
		ServiceLoader.load(SRDPlugin.class).forEach(plugins::add);
		return plugins;
	}

	public static SRDPlugin instantiate(String name, List<SRDPlugin> plugins) throws UserVisibleException {
		for (SRDPlugin plugin : plugins)
			if (plugin.getName().equals(name))
				return plugin;
		// Reached when no plugin's name equals the one asked for, and always when the list is
		// empty.
		throw new UserVisibleException("Reference Plugin not installed: " + name);
	}
}
