package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.calsatro.d20.common.map.template.MapTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

	/**
	 * @return how many of the template may be placed; 0 for one not in the holder
	 */
	public int findCountFor(MapTemplate template) {
		int index = indexOf(template);
		return index < 0 ? 0 : _templates.get(index).getCount();
	}

	/**
	 * One fewer of the template may be placed.
	 */
	public void decreaseCountFor(MapTemplate template) {
		int index = indexOf(template);
		if (index >= 0)
			_templates.set(index, new MapTemplateCount(_templates.get(index).getMapTemplate(), _templates.get(index).getCount() - 1));
	}

	/**
	 * A template matches by its id, or, as templates from the editor have none, by its shape, so a
	 * copy of the holder finds its counterpart here.
	 */
	private int indexOf(MapTemplate template) {
		for (int i = 0; i < _templates.size(); i++) {
			MapTemplate mine = _templates.get(i).getMapTemplate();
			if (Objects.equals(mine.getId(), template.getId()) && mine.getMode() == template.getMode() && mine.getVector().equals(template.getVector()) && mine.getWidth() == template.getWidth())
				return i;
		}
		return -1;
	}
}
