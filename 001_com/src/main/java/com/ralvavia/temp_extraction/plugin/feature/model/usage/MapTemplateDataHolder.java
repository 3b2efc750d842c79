package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import java.io.Serializable;

/**
 * The map template (area) a feature places; a usage without one has none.
 */
public class MapTemplateDataHolder implements Serializable {
	private static final long serialVersionUID = 1L;
}
