package com.calsatro.d20.common.game.creatureclass;

import java.io.Serializable;

/**
 * A class a creature has taken; its template is looked up again after loading.
 */
public class GenericCreatureClass implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _className;
	private transient CreatureClassTemplate _template;

	public GenericCreatureClass(CreatureClassTemplate template) {
		_className = template.getName();
		_template = template;
	}

	public String accessName() {
		return _className;
	}

	public CreatureClassTemplate accessClassTemplate() {
		return _template;
	}

	public void restoreTransientReferences(CreatureClassTemplate template) {
		_template = template;
	}
}
