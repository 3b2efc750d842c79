/*
 * Wraps a stored FeatureTrigger so that its name and source can be read without a load failure
 * escaping. If accessObject throws, both getters return "unknown" instead.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.trigger;

import com.calsatro.storedobject.StoredObjectRef;

public class StoredFeatureTriggerReference extends StoredObjectRef<FeatureTrigger> {

	public StoredFeatureTriggerReference(FeatureTrigger f) {
		assignTrigger(f);
	}
	
	@Deprecated
	public StoredFeatureTriggerReference(){}

	/**
	 * Sets encryption before assigning the object, whereas assignTrigger assigns first and then
	 * clears encryption.
	 */
	public StoredFeatureTriggerReference(FeatureTrigger f, boolean encrypt) {
		setEncrypted(encrypt);
		assignObject(f);
	}
	
	public void assignTrigger(FeatureTrigger f){
		assignObject(f);
		setEncrypted(false);
	}
	
	public String getName(){
		try {
			return accessObject().getName();
		} catch (Exception e) {
			return "unknown";
		}
	}
	
	public String getModule(){
		try {
			return accessObject().getSource();
		} catch (Exception e) {
			return "unknown";
		}
	}

}
