package com.calsatro.d20.common.target;

import com.calsatro.d20.common.map.template.MapTemplate;

/**
 * Hears the targets the user declares on the map: a clicked creature, or a template placed.
 */
public interface DeclareTargetListener {
	void recognizeDeclareTarget(Target_Abstract target);

	void recognizeTemplatePlaced(MapTemplate template);
}
