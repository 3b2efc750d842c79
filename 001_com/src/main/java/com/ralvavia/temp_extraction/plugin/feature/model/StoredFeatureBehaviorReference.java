package com.ralvavia.temp_extraction.plugin.feature.model;

import com.calsatro.storedobject.StoredObjectRef;

/**
 * A feature behaviour kept in the campaign's stored objects.
 */
public class StoredFeatureBehaviorReference extends StoredObjectRef<FeatureBehavior> {
	private static final long serialVersionUID = 1L;

	public StoredFeatureBehaviorReference(FeatureBehavior behavior) {
		setEncrypted(behavior.isEncrypted());
		assignObject(behavior);
	}

	/**
	 * For the stored-object manager, which gives it its file.
	 */
	public StoredFeatureBehaviorReference() {
	}
}
