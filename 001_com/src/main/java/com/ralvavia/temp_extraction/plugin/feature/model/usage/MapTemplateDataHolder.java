package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.calsatro.d20.common.map.template.MapTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The map template (area) a feature places; a usage without one has none.
 */
public class MapTemplateDataHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<MapTemplateCount> _templates = new ArrayList<>();

	/**
	 * The live list of templates with their counts.
	 */
	public List<MapTemplateCount> getTemplates() {
		return _templates;
	}

	public List<MapTemplate> getAllTemplates() {
		List<MapTemplate> all = new ArrayList<>();
		for (MapTemplateCount count : _templates)
			all.add(count.getMapTemplate());
		return all;
	}
}
