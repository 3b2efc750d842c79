package com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate;

import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.storedobject.StoredObjectRef;

/**
 * A creature class template kept in the campaign's stored objects.
 */
public class StoredCreatureClassTemplateReference extends StoredObjectRef<CreatureClassTemplate> {
	private static final long serialVersionUID = 1L;

	public StoredCreatureClassTemplateReference(CreatureClassTemplate template) {
		setEncrypted(template.isEncrypted());
		assignObject(template);
	}

	/**
	 * For the stored-object manager, which gives it its file.
	 */
	public StoredCreatureClassTemplateReference() {
	}
}
