package com.calsatro.d20.common.extensions.web.manager;

/**
 * Told by the WebExtensionsManager when an extension is added, removed or changed.
 */
public interface ExtensionUpdatesListener {
	void create(WebExtension extension);

	void delete(WebExtension extension);

	void update(WebExtension extension);
}
