package com.ralvavia.temp_extraction.plugin.feature.model.script;

import com.calsatro.storedobject.StoredObjectRef;

/**
 * A script kept in the campaign's stored objects.
 */
public class StoredScriptReference extends StoredObjectRef<Script> {
	private static final long serialVersionUID = 1L;

	public StoredScriptReference(Script script) {
		setEncrypted(script.isEncrypted());
		assignObject(script);
	}

	/**
	 * For the stored-object manager, which gives it its file.
	 */
	public StoredScriptReference() {
	}
}
