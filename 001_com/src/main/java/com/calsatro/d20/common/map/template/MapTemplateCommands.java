package com.calsatro.d20.common.map.template;

/**
 * How an app creates and deletes templates: the judge at once, a player by asking the judge.
 */
public abstract class MapTemplateCommands {
	/**
	 * @return whether the user may delete the template
	 */
	public abstract boolean isActionable(MapTemplate template);

	/**
	 * @param silent whether the template console is left as it is
	 */
	public abstract void createTemplate(MapTemplate template, boolean silent);

	public abstract void deleteTemplate(MapTemplate template);

	/**
	 * Creates the template silently, leaving the template console as it is.
	 */
	public void createTemplate(MapTemplate template) {
		createTemplate(template, true);
	}

	/**
	 * Deletes the template of the id; deleting leaves the template console as it is either way.
	 */
	public void deleteTemplate(String id, boolean silent) {
		deleteTemplate(id);
	}

	/**
	 * Deletes the template of the id; templates are the same when their ids are.
	 */
	public void deleteTemplate(String id) {
		MapTemplate template = new MapTemplate();
		template.setId(id);
		deleteTemplate(template);
	}
}
