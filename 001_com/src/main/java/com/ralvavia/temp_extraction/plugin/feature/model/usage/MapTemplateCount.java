/*
 * Pairs a map template with how many of it may be placed. Both values are fixed once built, so a
 * changed count takes a new instance, as the holder's decrease does.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.calsatro.d20.common.map.template.MapTemplate;

import java.io.Serializable;

/**
 * A map template and how many of it a feature places.
 */
public class MapTemplateCount implements Serializable {
	private static final long serialVersionUID = 1L;

	private final MapTemplate _mapTemplate;
	private final int _count;

	public MapTemplateCount(MapTemplate mapTemplate, int count) {
		_mapTemplate = mapTemplate;
		_count = count;
	}

	public MapTemplate getMapTemplate() {
		return _mapTemplate;
	}

	public int getCount() {
		return _count;
	}
}
