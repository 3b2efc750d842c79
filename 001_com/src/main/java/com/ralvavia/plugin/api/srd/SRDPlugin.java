package com.ralvavia.plugin.api.srd;

/**
 * A reference plugin (the rules reference a game can open). Plugins are found through
 * java.util.ServiceLoader.
 */
public interface SRDPlugin {
	String getName();
}
